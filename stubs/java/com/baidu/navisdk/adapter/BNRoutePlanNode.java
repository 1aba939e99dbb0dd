// Stand-in for the Baidu navigation SDK (not served by any registry): only the coordinate type
// that the app names.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {
    public enum CoordinateType {
        BD09LL
    }
}
