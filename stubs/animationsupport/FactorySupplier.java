// Stand-in for the backend-provider lambda of Fresco animated-base's AnimatedFactoryV2Impl
// (animated-base is kept off the class path).
package animationsupport;

import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;

public final class FactorySupplier {
    public FactorySupplier(AnimatedFactoryV2Impl factory, int kind) {
    }
}
