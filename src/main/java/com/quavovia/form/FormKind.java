package com.quavovia.form;

/** How a form is volleyed. */
public enum FormKind {
    /**
     * Each entry in Forms picks one of these to choose how the form is volleyed.
     */
    ARC, SPIN, DASH, THRUST, RISING, LEAP, MULTI_ARC, MULTI_SPIN, DEFEND, SENSE,
}
