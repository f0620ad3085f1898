/*
 * Shows one video feed, its URL from a string resource, in a pull-to-refresh list. onCreate wires
 * the list, refresh listener, dividers and click handlers before calling the base onCreate; the
 * overrides then give the base class the list, adapter and refresh indicator, each skipping work
 * when the list is missing. Tapped positions are shifted by itemOffset, and scroll state is saved
 * under "listState" and reapplied once on resume.
 */
package com.mivorio.dev128364.app179977;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Youtube26693 extends YouTubeActivityBase
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

  /**
   * Static, so one builder serves every instance; usesListLayout asks it whether this activity
   * sits under a "list" parent.
   */
  static final private NavigationMenuBuilder navigationMenu = new NavigationMenuBuilder();

  ContentState viewMode = ContentState.SHOW_YOUTUBE_CONTENT;
  /**
   * Only read, never changed, so it stays 0: plain rows with a coloured 2-pixel divider; 1 would
   * pick card rows with no divider.
   */
  private int layoutStyle = 0;
  /**
   * Becomes -1 in onCreate and is added to every tapped position, so list position 1 maps to feed
   * item 0.
   */
  private int itemOffset = 0;

  private Parcelable listState = null;

  private PullToRefreshListView pullRefreshList;

  @Override
  protected final String getFeedUrl()
  {
    return getString( R.string.Youtube26693_youtube_feed_url );
  }

  @Override
  protected final void setFeedAdapter( RssAdapter newAdapter )
  {
    if ( pullRefreshList != null )
    {
      final ListView listView = pullRefreshList.getRefreshableView();
      if ( listView != null )
      {
        listView.setAdapter( newAdapter );
      }
    }
  }

  @Override
  protected final int getItemLayout()
  {
    return ( layoutStyle == 1 ) ? R.layout.youtube_media_entry_row_card
    : R.layout.youtube_media_entry_row;
  }

  @Override
  protected final ListView getListView()
  {
    ListView listView = null;
    if ( pullRefreshList != null )
    {
      listView = pullRefreshList.getRefreshableView();
    }
    return listView;
  }

  @Override
  protected final RssAdapter getFeedAdapter()
  {
    RssAdapter theAdapter = null;
    if ( pullRefreshList != null )
    {
      ListView listView = pullRefreshList.getRefreshableView();
      if ( listView != null )
      {
        // Requires an adapter already set, wrapped by ListView in a HeaderViewListAdapter as it
        // does once headers or footers exist; unwrapping returns the RssAdapter given to
        // setFeedAdapter.
        HeaderViewListAdapter wrapperAdapter =
          (HeaderViewListAdapter)listView.getAdapter();
        theAdapter = (RssAdapter)wrapperAdapter.getWrappedAdapter();
      }
    }
    return theAdapter;
  }

  @Override
  protected final void endRefresh()
  {
    if ( pullRefreshList != null )
    {
      pullRefreshList.onRefreshComplete();
    }
  }

  @Override
  protected final void beginRefresh()
  {
    if ( pullRefreshList != null )
    {
      pullRefreshList.setRefreshing();
    }
  }

  @Override
  protected final boolean usesListLayout()
  {
    final boolean listLayout =
      navigationMenu.hasParent( this, "list" );
    return listLayout;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate( Bundle savedInstanceState )
  {

    super.setContentView( R.layout.youtube_list_youtube26693 );

    pullRefreshList =
      (PullToRefreshListView)findViewById( R.id.pull_refresh_list );

    itemOffset--;
    if ( pullRefreshList != null )
    {
      pullRefreshList
        .setOnRefreshListener( new VideoFeedRefresher( this ) );

      final ListView listView = pullRefreshList.getRefreshableView();
      if ( listView != null )
      {
        listView.setFooterDividersEnabled( false );
        if ( layoutStyle == 0 )
        {
          listView.setDivider( new ColorDrawable(
            getResources().getColor( R.color.list_divider_color ) ) );
          listView.setDividerHeight( 2 );
        }
        else if ( layoutStyle == 1 )
        {
          listView.setDivider( null );
          listView.setDividerHeight( 0 );
        }
        listView.setOnItemLongClickListener( this );
        listView.setOnItemClickListener( this );
      }

    }

    // Called last, so anything the base class does here through getListView or setFeedAdapter
    // finds the list and listeners already set up.
    super.onCreate( savedInstanceState );

  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate( R.menu.youtube_list_options_menu, menu );
    return super.onCreateOptionsMenu( menu );
  }

  public void onItemClick( AdapterView<?> parent, View view,
    int position, long id )
  {
    // For a tap at position 3 with itemOffset -1, item 2 is opened.
    openItem( itemOffset + position );
  }

  public boolean onItemLongClick( AdapterView<?> parent,
    View view, int position, long id )
  {
    showItemMenu( itemOffset + position );
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }

  @Override
  protected void onRestoreInstanceState( Bundle savedInstanceState )
  {
    // Only stored here; the list is restored in onResume, which Android calls after this method.
    listState = savedInstanceState.getParcelable( "listState" );
    super.onRestoreInstanceState( savedInstanceState );
  }

  @Override
  protected void onResume()
  {
    if ( listState != null )
    {
      if ( pullRefreshList != null )
      {
        final ListView listView = pullRefreshList.getRefreshableView();
        listView.onRestoreInstanceState( listState );
      }
      // Cleared after one use so later resumes keep the current scroll position.
      listState = null;
    }

    super.onResume();
  }

  @Override
  public void onSaveInstanceState( Bundle outState )
  {
    super.onSaveInstanceState( outState );

    if ( pullRefreshList != null )
    {
      listState = pullRefreshList.getRefreshableView().onSaveInstanceState();
    }
    outState.putParcelable( "listState", listState );
  }

}
