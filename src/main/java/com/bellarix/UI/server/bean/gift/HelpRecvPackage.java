/*
 * Reply bean holding the help groups as a Typearr array.
 */
package com.bellarix.UI.server.bean.gift;

//帮助中心：按类型分组的问题
public class HelpRecvPackage {
	public Typearr[] typearr;
}
