/*
 * Delayed step of an item tap: it passes the tapped TextView to the menu's dispatcher, then clears
 * the busy flag the tap set.
 */
package net.prilalio.posonline4s.util;

public class MyRunnable implements Runnable {
  private ItemOnClickListener clickListener;

  MyRunnable(ItemOnClickListener itemOnClickListener){
    this.clickListener = itemOnClickListener;
  }

  public final void run(){
    this.clickListener.mFastMenuAnimUtil.mOnClickDispacher.onClick(this.clickListener.textView);
    this.clickListener.mFastMenuAnimUtil.isDoingAnim = false;
  }
}
