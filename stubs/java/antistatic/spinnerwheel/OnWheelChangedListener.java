// Stands in for the antistatic spinnerwheel library (android-spinnerwheel), which is not served.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
