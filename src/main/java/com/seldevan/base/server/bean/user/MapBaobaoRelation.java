/*
 * Two lists of children, held separately as myCreate and myFollow.
 */
package com.seldevan.base.server.bean.user;

import java.util.ArrayList;

public class MapBaobaoRelation {
	public ArrayList<BaobaoData> myCreate;
	public ArrayList<BaobaoData> myFollow;
}
