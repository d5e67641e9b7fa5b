// Stand-in for the backend-provider lambda of Fresco animated-base's AnimatedFactoryV2Impl
// (animated-base is kept off the class path): it keeps the factory and the lambda's kind.
package animationsupport;

import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;

public final class FactorySupplier {
    public final AnimatedFactoryV2Impl factory;
    public final int kind;

    public FactorySupplier(AnimatedFactoryV2Impl factory, int kind) {
        this.factory = factory;
        this.kind = kind;
    }
}
