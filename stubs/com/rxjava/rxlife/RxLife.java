// Stand-in for the RxLife library (not served): ties request results to a LifecycleOwner.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class RxLife {
    private final LifecycleOwner owner;

    private RxLife(LifecycleOwner owner) { this.owner = owner; }

    public static RxLife c(LifecycleOwner owner) { return new RxLife(owner); }

    /** Call on the main thread: false once the owner is destroyed (its results are then dropped). */
    public boolean isAlive() { return owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED; }
}
