// Stand-in for the Circle-Progress-View library (at.grabner.circleprogress), which no registry serves: the states a CircleProgressView passes through while it spins and animates.
package at.grabner.circleprogress;

public enum AnimationState {
    IDLE,
    SPINNING,
    END_SPINNING,
    END_SPINNING_START_ANIMATING,
    ANIMATING
}
