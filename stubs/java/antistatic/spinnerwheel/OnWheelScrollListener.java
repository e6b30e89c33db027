// Stands in for the antistatic spinnerwheel library (android-spinnerwheel), which is not served.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
