// Stand-in for the swipe.item.touch.helper glue, which no registry serves: an adapter told which item was swiped away.
package swipe.item.touch.helper;

public interface SwipeAdapter {

    void onItemDismiss(int position);
}
