/*
 * Animation identifiers, with NONE at ordinal 0 followed by three numbered animations.
 */
package com.w2.impl.engine.constants;

public enum AnimationId {
    NONE,
    ANIMATION_1,
    ANIMATION_2,
    ANIMATION_3
}
