// Stand-in for Umeng social's com.umeng.socialize.bean.SocializeEntity: passed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
