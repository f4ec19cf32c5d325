/*
 * Base for the hero events below; each one gets apply priority 1 unless it overrides
 * applyPriority.
 */
package Moduls.indirectevents;

import Base.IndirectNetworkHandler;

public abstract class HeroEvent implements IndirectNetworkHandler.Event {
    @Override
    public int applyPriority() {
        return 1;
    }
}
