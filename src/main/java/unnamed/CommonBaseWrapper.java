/*
 * Passes a type, and optionally a result, straight through to b's constructors.
 */
package unnamed;

import com.xmiles.sceneadsdk.base.common.b;

public class CommonBaseWrapper extends b {
    public CommonBaseWrapper(int type)
    {
        super(type);
    }
    public CommonBaseWrapper(int type, Object result)
    {
        super(type, result);
    }
}
