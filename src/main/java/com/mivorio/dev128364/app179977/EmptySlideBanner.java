/*
 * A SlideBanner that never shows anything: show, loadStub, onViewInflated and isEnabled all return
 * false, createView returns null, and both resource IDs are 0.
 */
package com.mivorio.dev128364.app179977;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final public class EmptySlideBanner extends SlideBanner
{
  /**
   * 0 is never a valid Android resource ID, so these name no layout or stub.
   */
  static final private int LAYOUT_ID = 0;
  static final private int STUB_ID = 0;

  @Override
  protected final boolean onViewInflated( View view )
  {
    return false;
  }

  @Override
  public final boolean show( Activity activity, ViewGroup container,
    AdPosition position )
  {
    return false;
  }

  @Override
  public final boolean loadStub( Activity activity )
  {
    return false;
  }

  @Override
  protected final boolean isEnabled()
  {
    return false;
  }

  @Override
  protected final int getLayoutId()
  {
    return LAYOUT_ID;
  }

  @Override
  protected final int getStubId()
  {
    return STUB_ID;
  }

  @Override
  public final View createView( LayoutInflater inflater )
  {
    return null;
  }
}
