/*
 * Single-method callback interface; what loadMore does is left entirely to the implementer.
 */
package wm.usceshoppingcenter.listeners;

public interface LoadMoreListener
{
	public void loadMore();
}
