// Stand-in for the Circle-Progress-View library (at.grabner.circleprogress), which no registry serves: told each time a CircleProgressView changes its animation state.
package at.grabner.circleprogress;

public interface AnimationStateChangedListener {

    void onAnimationStateChanged(AnimationState animationState);
}
