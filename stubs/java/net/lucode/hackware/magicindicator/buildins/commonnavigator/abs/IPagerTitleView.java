// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by any registry):
// one title of a CommonNavigator, told when its page is selected, left or entered.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** @param leavePercent how far the pager has moved away from this title's page, 0 to 1 */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** @param enterPercent how far the pager has moved onto this title's page, 0 to 1 */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
