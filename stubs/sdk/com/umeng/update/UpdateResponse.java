// Stand-in for Umeng's update SDK (com.umeng.update): a found version.
package com.umeng.update;

public class UpdateResponse {
}
