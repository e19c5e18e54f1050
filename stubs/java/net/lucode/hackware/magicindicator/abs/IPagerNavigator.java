// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
// what a MagicIndicator shows, told how the pager moves.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    /** The navigator was put in a MagicIndicator: time to build its views. */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
