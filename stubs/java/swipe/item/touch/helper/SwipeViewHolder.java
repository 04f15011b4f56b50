// Stand-in for the swipe.item.touch.helper glue, which no registry serves: a row that marks itself while it is being swiped.
package swipe.item.touch.helper;

public interface SwipeViewHolder {

    void highlight();

    void unhighlight();
}
