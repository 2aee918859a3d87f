// A small working replacement for the support library's DefaultItemAnimator, which can't be had
// here: the stand-in RecyclerView shows changes at once, without animation.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
