/*
 * Shows a forum's statistics as a themed card list, loading them off the main thread. In
 * onActivityCreated the fragment reads a module id from its arguments, looks up the account for it
 * and starts LoadStatisticsTask. That task logs in when the account has no session, then fetches
 * the statistics. Back on the main thread it turns each non-null count into a label and a
 * formatted value, gives that list to a StatisticsCard, and shows either the card or the empty
 * view. The refresh menu item and an activity result with request code 111 both start a new load,
 * and HideProgressListener hides the progress bar once its fade-out ends.
 */
package com.wellaren.forum.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ColorHelper;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.result.TaskResult;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tweakers.rss.feeds.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {
    // data
    protected ApplicationContext appContext;
    /**
     * Looked up from moduleId in onActivityCreated; its session decides whether a load logs in
     * before fetching.
     */
    private ForumAccount account;
    /**
     * Read from the ARG_MODULE_ID argument; every forumManager call in this class is keyed by it.
     */
    protected long moduleId;

    private CardViewNative statisticsCard;
    private TextView emptyView;
    /**
     * Holds the most recently started load; onOptionsItemSelected checks its status so that a
     * refresh does not overlap a load that is still running.
     */
    private LoadStatisticsTask statisticsTask;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Without this, onCreateOptionsMenu is not called and the refresh item never appears.
	setHasOptionsMenu(true);
	// Kept for the later lifecycle methods and inner classes, which read the theme config and
	// forumManager from it, so it must be set before onCreateView runs.
	appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
	    final ViewGroup container, final Bundle savedInstanceState) {
	// A PrimaryBgColor of exactly "DARK" selects the dark layout; any other value gets the light
	// one.
	if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
	    return inflater.inflate(R.layout.forum_statistics_dark, null);
	} else {
	    return inflater.inflate(R.layout.forum_statistics_light, null);
	}
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// The arguments should hold ARG_MODULE_ID; Bundle.getLong yields 0 when the key is absent.
	moduleId = getArguments().getLong("ARG_MODULE_ID");
	account = appContext.forumManager.getForumAccount(moduleId);
	// Views are found through the activity once the fragment's layout is attached. Both start
	// hidden, so neither shows until the first load finishes.
	statisticsCard = (CardViewNative) getActivity().findViewById(
		R.id.card_statistics_stats);
	statisticsCard.setVisibility(View.GONE);
	emptyView = (TextView) getActivity().findViewById(R.id.empty);
	emptyView.setVisibility(View.GONE);
	statisticsTask = new LoadStatisticsTask();
	statisticsTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu,
	    final MenuInflater inflater) {
	super.onCreateOptionsMenu(menu, inflater);
	inflater.inflate(R.menu.forum_statistics_option_menu, menu);

	// ActionBarBgColor is parsed as a colour string; if parsing or the lookup fails, the error is
	// logged and the icon is left unchanged.
	try {
	    final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
	    final int color = Color
		    .parseColor(appContext.config.theme.ActionBarBgColor);
	    // The icon follows the contrast colour of the action bar background: a white contrast gets
	    // the white icon, and any other result gets the black one.
	    if (ColorHelper.getContrastColor(color) == Color.WHITE) {
		refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
	    } else {
		refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
	    }
	} catch (final Exception ex) {
	    ErrorLogger.log(ex);
	}
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
	// A refresh is ignored while the current task has not reached FINISHED, so at most one
	// refresh-started load runs at a time. The call still falls through to super, whose result is
	// returned.
	if (item.getItemId() == R.id.menu_refresh
		&& (statisticsTask == null || statisticsTask.status == BackgroundTask.Status.FINISHED)) {
	    statisticsTask = new LoadStatisticsTask();
	    statisticsTask.execute();
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(final int requestCode,
	    final int resultCode, final Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A result for request code 111 starts a fresh load and replaces the reference held in
	// statisticsTask.
	if (requestCode == 111) {
	    statisticsTask = new LoadStatisticsTask();
	    statisticsTask.execute();
	}
    }

    private final class LoadStatisticsTask extends
	    BackgroundTask {
	@Override
	protected final void onPreExecute() {
	    // Shows the spinner; a missing view or progress widget is logged instead of stopping the
	    // load.
	    try {
		((ProgressBar) getView().findViewById(R.id.progress))
			.setVisibility(View.VISIBLE);
	    } catch (final Exception ex) {
		ErrorLogger.log(ex);
	    }
	}

	@Override
	protected final TaskResult<ForumStatistics> doInBackground() {
	    // Runs off the main thread; the result comes back to onPostExecute typed as Object and is
	    // cast there.
	    return loadStatistics();
	}

	@Override
	protected final void onPostExecute(final Object params) {
	    final TaskResult<ForumStatistics> result = (TaskResult<ForumStatistics>) params;
	    // All view work is skipped once the fragment is detached, because getString and the views
	    // need an activity.
	    if (isAdded()) {
		if (result != null && result.success && result.data != null) {
		    // fill model
		    final DecimalFormat numberFormat = new DecimalFormat();
		    final List<StatisticsItem> list = new ArrayList<StatisticsItem>();
		    // Each count is added only when it is non-null, in a fixed order: threads, posts,
		    // members, active members, online, guests. A forum that reports only posts and members
		    // yields a two-row list.
		    if (result.data.totalThreads != null) {
			final StatisticsItem item = new StatisticsItem();
			item.label = getString(R.string.total_threads);
			item.value = numberFormat.format(result.data.totalThreads);
			list.add(item);
		    }
		    if (result.data.totalPosts != null) {
			final StatisticsItem item = new StatisticsItem();
			item.label = getString(R.string.total_posts);
			item.value = numberFormat.format(result.data.totalPosts);
			list.add(item);
		    }

		    if (result.data.totalMembers != null) {
			final StatisticsItem item = new StatisticsItem();
			item.label = getString(R.string.total_members);
			item.value = numberFormat.format(result.data.totalMembers);
			list.add(item);
		    }
		    if (result.data.activeMembers != null) {
			final StatisticsItem item = new StatisticsItem();
			item.label = getString(R.string.active_members);
			item.value = numberFormat.format(result.data.activeMembers);
			list.add(item);
		    }
		    if (result.data.totalOnline != null) {
			final StatisticsItem item = new StatisticsItem();
			item.label = getString(R.string.total_online);
			item.value = numberFormat.format(result.data.totalOnline);
			list.add(item);
		    }
		    if (result.data.guestOnline != null) {
			final StatisticsItem item = new StatisticsItem();
			item.label = getString(R.string.guest_online);
			item.value = numberFormat.format(result.data.guestOnline);
			list.add(item);
		    }

		    // A successful result whose counts are all null still ends up showing the empty view.
		    if (list.size() > 0) {
			// render model
			final StatisticsCard card = new StatisticsCard(
				appContext);
			card.statistics = list;
			card.A();
			// The first load sets the card on the view; when a card is already attached, later
			// loads take the other branch.
			if (statisticsCard.getCard() == null) {
			    statisticsCard.setCard(card);
			} else {
			    statisticsCard.a(card);
			}
			statisticsCard.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		    } else {
			statisticsCard.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		    }
		} else {
		    // A failure, a null result and missing data all show the empty view; a toast appears
		    // only when the result carries a non-empty message.
		    statisticsCard.setVisibility(View.GONE);
		    emptyView.setVisibility(View.VISIBLE);
		    if (result != null && result.message != null
			    && result.message.length() > 0) {
			Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG)
				.show();
		    }
		}
		// The progress bar fades out rather than vanishing at once; HideProgressListener sets it
		// to GONE when the fade ends.
		try {
		    if (getView() != null) {
			final ProgressBar progressBar = (ProgressBar) getView()
				.findViewById(R.id.progress);
			final Animation fadeout = AnimationUtils.loadAnimation(
				getActivity(), R.anim.fade_out_fast);
			fadeout.setAnimationListener(new HideProgressListener(
				progressBar));
			progressBar.startAnimation(fadeout);
		    }
		} catch (final Exception ex) {
		    ErrorLogger.log(ex);
		}
	    }
	}

	@Override
	protected final void onCancelled() {

	}

	/**
	 * Logs in only when the account has no session, then fetches the statistics for moduleId. Any
	 * exception is logged and becomes a null result, which onPostExecute treats as a failure
	 * without a toast.
	 */
	private TaskResult<ForumStatistics> loadStatistics() {
	    try {
		if (account.session == null) {
		    appContext.forumManager.login(moduleId);
		}
		return appContext.forumManager.getStatistics(moduleId);
	    } catch (final Exception ex) {
		ErrorLogger.log(ex);
		return null;
	    }
	}
    }

    /**
     * Keeps the bar to hide so the listener can act on it when the animation ends; start and
     * repeat need no action.
     */
    final class HideProgressListener implements Animation.AnimationListener {
	private ProgressBar progressBar;

	public HideProgressListener(final ProgressBar progressBar) {
	    this.progressBar = progressBar;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
	    progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}

    }

    /**
     * A new card is built on each successful load, and statistics must be assigned before c runs,
     * since c iterates over it.
     */
    public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
	List<StatisticsItem> statistics;
	private List<it.gmariotti.cardslib.library.prototypes.a_2.c> cardItems;

	public StatisticsCard(final Context context) {
	    super(context);
	}

	@Override
	protected final it.gmariotti.cardslib.library.a.i a() {
	    // Builds a StatisticsHeaderCard from the card's context and hands it the statistics string
	    // resource.
	    final StatisticsHeaderCard header = new StatisticsHeaderCard(
		    m());
	    header.a(getString(R.string.statistics));
	    return header;
	}

	@Override
	protected final void b() {
	    a(false);
	}

	@Override
	protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
	    // Rebuilt from statistics on every call, with one StatisticsRow per item in list order,
	    // each using the same grey list icon; an empty list gives no rows.
	    cardItems = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

	    for (final StatisticsItem item : statistics) {
		final StatisticsRow row = new StatisticsRow(this);
		row.label = item.label;
		row.value = item.value;
		row.iconRes = R.drawable.ic_view_list_grey600_18dp;
		cardItems.add(row);
	    }

	    return cardItems;
	}

	/**
	 * Binds one row: the label as is, the value possibly shortened, and the icon tinted a fixed
	 * blue at alpha 200 of 255.
	 */
	@Override
	public final View a(
		final it.gmariotti.cardslib.library.prototypes.a_2.c cardItem,
		final View view) {
	    final TextView labelView = (TextView) view
		    .findViewById(R.id.row_label);
	    final TextView valueView = (TextView) view
		    .findViewById(R.id.row_value);
	    final ImageView iconView = (ImageView) view
		    .findViewById(android.support.v4.R.id.icon);

	    final StatisticsRow row = (StatisticsRow) cardItem;
	    labelView.setText(row.label);
	    // Values longer than 20 characters show their first 19 characters plus "...", so a
	    // 25-character value appears as 22 characters, while one of exactly 20 is shown whole.
	    if (row.value.length() > 20) {
		valueView.setText(row.value.substring(0, 19) + "...");
	    } else {
		valueView.setText(row.value);
	    }
	    iconView.setImageResource(row.iconRes);
	    iconView.setColorFilter(Color.argb(200, 60, 178, 239));

	    return view;
	}

	public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
	    public String label;
	    public String value;
	    public int iconRes;

	    public StatisticsRow(final it.gmariotti.cardslib.library.a.b_2 card) {
		super(card);
		// Tapping a row toasts its full value, which shows the text that the row cuts short.
		a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
		    @Override
		    public final void a(
			    final it.gmariotti.cardslib.library.prototypes.a_2.c cardItem) {
			final StatisticsRow row = (StatisticsRow) cardItem;
			Toast.makeText(appContext, row.value,
				Toast.LENGTH_LONG).show();
		    }
		});
	    }

	}

	/**
	 * Custom Header
	 */
	public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
	    /**
	     * When this is null or empty the header hides its icon view; otherwise the image is loaded
	     * from this URL.
	     */
	    public String iconUrl;

	    public StatisticsHeaderCard(final Context context) {
		super(context,
			R.layout.forum_statistics_cardwithlist_header_info);
	    }

	    @Override
	    public final void a(final View view) {
		// A null view returns at once, while a missing icon view or title view is only skipped on
		// its own.
		if (view == null) {
		    return;
		}

		// Retrieve elements
		final SimpleDraweeView icon = (SimpleDraweeView) view
			.findViewById(R.id.card_header_ico);
		if (icon != null) {
		    if (TextUtils.isEmpty(iconUrl)) {
			icon.setVisibility(View.GONE);
		    } else {
			// The controller is built from a request for iconUrl and reuses the icon's current
			// controller. Any failure, including URL parsing, is logged and the title is still
			// set.
			try {
			    final com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2
				    .a()
				    .a(ImageRequestBuilder.a(
					    Uri.parse(iconUrl)).a());
			    builder.d_3 = false;
			    icon.setController(((com.facebook.drawee.a.a.d) builder)
				    .a(icon.getController()).c());
			} catch (final Exception ex) {
			    ErrorLogger.log(ex);
			}
		    }
		}

		final TextView titleView = (TextView) view
			.findViewById(R.id.card_header_title);
		if (titleView != null) {
		    titleView.setText(A);
		    // The title colour uses the same "DARK" check as the layouts, reading its colour
		    // resources through appContext.
		    if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
			titleView
				.setTextColor(appContext.getResources()
					.getColor(R.color.theme_dark_title));
		    } else {
			titleView
				.setTextColor(appContext.getResources()
					.getColor(R.color.theme_light_title));
		    }
		}
	    }
	}

	@Override
	public final int d() {
	    // The row layout follows the theme in the same way as the fragment layout chosen in
	    // onCreateView.
	    if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
		return R.layout.forum_statistics_cardwithlist_item_dark;
	    } else {
		return R.layout.forum_statistics_cardwithlist_item_light;
	    }
	}
    }
}
