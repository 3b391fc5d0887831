// Stand-in for the ad SDK's base event (obfuscated name as called): a type and an optional result.
package com.xmiles.sceneadsdk.base.common;

public class b {
    private final int type;
    private final Object result;

    public b(int type) {
        this(type, null);
    }

    public b(int type, Object result) {
        this.type = type;
        this.result = result;
    }
}
