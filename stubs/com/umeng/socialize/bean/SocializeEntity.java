// Stand-in for umeng social's SocializeEntity (passed to share listeners; the app reads nothing from it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
