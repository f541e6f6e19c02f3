/*
 * Binds each album song to a row showing title, price, play or pause icon, lyric toggle, download
 * and cart buttons, and opens the player screen when the row is tapped. The adapter registers
 * itself as a playback observer when constructed and unregisters when detached. Every playback
 * start or pause rebinds all rows, and each row picks its icon by comparing its main file with the
 * playback manager's now-playing item. Tapping play pauses, resumes the session's current file
 * through the playback service, or runs DownloadAndPlayTask to start a new track. The static
 * helpers ask for write-storage permission before running a DownloadHelperAsync.
 */
package app.evrato;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brimeria.R;
import com.brimeria.activity.CoreActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.FromModel;
import com.brimeria.util.DownloadHelperAsync;
import com.brimeria.util.PermisionUtils;
import com.brimeria.util.PlayerNotification.PlaybackManager;

import java.io.IOException;
import java.util.List;

public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.SongViewHolder> implements PlaybackManager.PlaybackObserver
{

	CoreActivity activity;
	List<AlbumMusicModel> musicList;

	@Override
	public int getItemCount()
	{
		return musicList.size();
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView)
	{
		super.onDetachedFromRecyclerView(recyclerView);
		// Undoes the addObserver call made in the constructor, so the playback manager stops
		// notifying an adapter whose list is no longer shown.
		ServiceLocator.getInstance().getPlaybackManager().removeObserver(this);
	}

	public AlbumSongsAdapter(CoreActivity activity, List<AlbumMusicModel> musicList, FragmentManager fragmentManager, String fromMain, String fromId)
	{
		this.activity = activity;
		this.musicList = musicList;
		DownloadHelperAsync.getFilePaths(activity);
		ServiceLocator.getInstance().getPlaybackManager().addObserver(this);
	}

	@Override
	public void onPlaybackStarted(SimpleExoPlayer player)
	{
		// Rebinding every row lets each one recompute its play or pause icon from isCurrentMedia.
		notifyDataSetChanged();
	}

	@Override
	public void onPlaybackPaused(SimpleExoPlayer player)
	{
		notifyDataSetChanged();
	}

	private boolean isSameFile(AlbumMusicModel song)
	{
		// Throws if the session has no current album, so callers must check getCurrentAlbum for
		// null first, as the play handler does.
		return PlayerSession.getCurrentAlbum().getMain_file().equals(song.getMain_file());
	}

	@Override
	public void onBindViewHolder(SongViewHolder holder, int position)
	{
		AlbumMusicModel song = musicList.get(position);
		// Any exception while binding is printed and the row is left partly bound, not passed to
		// the RecyclerView.
		try
		{
			holder.titleView.setText(song.getTitle());
			// A price of "-1" means the song has no price: the text is blanked here, and further
			// down the price view and cart button are hidden.
			if (song.getPrice().equals("-1"))
			{
				holder.priceView.setText("");
			}
			else
			{
				holder.priceView.setText(song.getPrice() + activity.getString(R.string.toman));
			}

			if (isCurrentMedia(song))
			{
				holder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_pause_white));
			}
			else
			{
				holder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_play_white));
			}

			holder.playButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					try
					{
						// Pause is chosen from the song's own isPlaying flag, which only this
						// adapter sets. The icon comes from the playback manager's now-playing
						// item, so the two can differ until the next refresh.
						if ((PlayerSession.getExoPlayer() != null) && (song.isPlaying()))
						{
							song.setPlaying(false);
							holder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_play_white));
							ServiceLocator.getInstance().getPlaybackManager().pausePlayback();
						}
						else
						{
							// The ExoPlayer is built once and stored in PlayerSession; later taps
							// reuse it. The four values are the buffer durations in milliseconds
							// that setBufferDurationsMs takes.
							if (PlayerSession.getExoPlayer() == null)
							{
								DefaultTrackSelector trackSelector = new DefaultTrackSelector();
								DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
								loadControlBuilder.setBufferDurationsMs(32768, 65536, 1024, 1024);
								DefaultLoadControl loadControl = loadControlBuilder.createDefaultLoadControl();
								PlayerSession.setExoPlayer(new SimpleExoPlayer.Builder(activity).setTrackSelector(trackSelector).setLoadControl(loadControl).build());
							}
							// The null check has to come first because isSameFile dereferences the
							// current album. When this song's main file matches the session's
							// current one, only the service is restarted and nothing is fetched
							// again.
							if ((PlayerSession.getCurrentAlbum() != null) && (isSameFile(song)))
							{

								// Clearing every flag before setting this one keeps exactly one
								// song in the list marked as playing.
								for (int i = 0; i < musicList.size(); i++)
								{
									musicList.get(i).setPlaying(false);
								}
								song.setPlaying(true);
								notifyDataSetChanged();
								ServiceLocator.getInstance().getPlaybackManager().startPlaybackService(activity);
							}
							else
							{
								// The task keeps the position captured when this row was bound,
								// and onPostExecute uses it to read the song from musicList.
								DownloadAndPlayTask downloadAndPlayTask = new DownloadAndPlayTask(holder, position, FromModel.ALBUM, song.getAlbumID());
								downloadAndPlayTask.execute();
							}

						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// A null or empty lyric gets a toast instead of the toggle. In that case the button's
			// visibility is left as it already was.
			if ((song.getLyric() != null) && (!song.getLyric().equals("")))
			{
				holder.lyricButton.setVisibility(View.VISIBLE);
				holder.lyricButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{

						if (holder.lyricView.getVisibility() == View.VISIBLE)
						{
							holder.lyricView.setVisibility(View.GONE);
						}
						else
						{
							if (!song.getLyric().equals(""))
							{
								holder.lyricView.setText(song.getLyric());
								holder.lyricView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
			else
			{
				holder.lyricButton.setOnClickListener(view -> {
					Toast.makeText(activity, view.getContext().getText(R.string.no_lyric), Toast.LENGTH_SHORT).show();
				});
			}
			holder.downloadButton.setOnClickListener(view -> AlbumSongsAdapter.checkPermissionAndDownloadIcon(activity, song, holder.downloadButton));

			// A download value of "1" hides the download button. Any other value shows it.
			if (song.getDownload().equals("1"))
			{
				holder.downloadButton.setVisibility(View.GONE);
			}
			else
			{
				holder.downloadButton.setVisibility(View.VISIBLE);
			}

			if ((!song.isPurchased()) && (!song.getPrice().equals("-1")))
			{
				holder.cartButton.setVisibility(View.VISIBLE);
				holder.priceView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.cartButton.setVisibility(View.GONE);
				holder.priceView.setVisibility(View.GONE);
			}
			holder.cartButton.setOnClickListener(view -> {
				Toast.makeText(activity, activity.getString(R.string.can_not_access_payment), Toast.LENGTH_LONG).show();

			});

			// Tapping the row opens MusicPlayerActivity with the song id, the ALBUM source and the
			// album id as extras. It also records the album as the current playlist before
			// starting the activity.
			holder.itemView.setOnClickListener(view -> {
				String id = song.getMusicID();
				Intent intent = new Intent(activity, MusicPlayerActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("FROM", FromModel.ALBUM);
				intent.putExtra("FROM_ID", song.getAlbumID());
				ServiceLocator.getInstance().getPlayerSession().setCurrentPlayListId(song.getAlbumID());
				EvratoAdapter.setInPlaylist(song.getFromMyMusicIndex());
				activity.startActivity(intent);
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


	}

	@Override
	public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new SongViewHolder(LayoutInflater.from(activity).inflate(R.layout.album_fragment_songs_row, parent, false));
	}

	private boolean isCurrentMedia(AlbumMusicModel song)
	{
		// Rows are matched by main file string, so two entries that share a main file both show
		// the pause icon.
		return (ServiceLocator.getInstance().getPlaybackManager().getNowPlayingItem() != null) && (ServiceLocator.getInstance().getPlaybackManager().getNowPlayingItem().getMain_file().equals(song.getMain_file()));
	}

	/**
	 * executeOnExecutor with THREAD_POOL_EXECUTOR lets this download run alongside other
	 * AsyncTasks, whereas plain execute() would queue it on the serial executor.
	 */
	static void startDownload(Context activity, AlbumMusicModel song, Runnable startCallback, Runnable finishCallback,
							  DownloadHelperAsync.ProgressListener progressListener)
	{
		DownloadHelperAsync downloadHelperAsync = new DownloadHelperAsync(song, activity, startCallback, finishCallback);
		downloadHelperAsync.setProgressListener(progressListener);
		downloadHelperAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	static void startDownloadWithIcon(Context activity, AlbumMusicModel song, ImageView downloadIcon)
	{
		// The icon stays hidden while the helper works. Both callbacks given to
		// DownloadHelperAsync make it visible again. This helper uses plain execute(), so these
		// downloads run one at a time on the serial executor.
		downloadIcon.setVisibility(View.GONE);
		DownloadHelperAsync downloadHelperAsync = new DownloadHelperAsync(song, activity, new Runnable()
		{
			@Override
			public void run()
			{
				downloadIcon.setVisibility(View.VISIBLE);
			}
		}, new Runnable()
		{
			@Override
			public void run()
			{
				downloadIcon.setVisibility(View.VISIBLE);
			}
		});
		downloadHelperAsync.execute();
	}

	/**
	 * onPreExecute swaps the play button for a progress bar, and doInBackground returns at once.
	 * onPostExecute then runs on the UI thread: it starts the track, restores the button and marks
	 * only the chosen song as playing.
	 */
	private class DownloadAndPlayTask extends AsyncTask<Void, Void, Void>
	{
		private SongViewHolder holder;
		private int position;
		String fromMain;
		String fromId;

		public DownloadAndPlayTask(SongViewHolder holder, int position, String fromMain, String fromId)
		{
			super();
			this.holder = holder;
			this.position = position;
			this.fromMain = fromMain;
			this.fromId = fromId;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			try
			{
				// Exceptions from playMusic are only printed, so playTrack below still runs when
				// it fails.
				PlaybackManager.playMusic(musicList.get(position), activity);
			}
			catch (IOException | IllegalStateException e)
			{
				e.printStackTrace();
			}

			super.onPostExecute(aVoid);
			ServiceLocator.getInstance().getPlaybackManager().playTrack(activity, musicList.get(position), fromMain, fromId);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.playButton.setVisibility(View.VISIBLE);
			// The play handler reads these flags to choose between pausing and playing on the next
			// tap.
			for (int i = 0; i < musicList.size(); i++)
			{
				musicList.get(i).setPlaying(false);
			}
			musicList.get(position).setPlaying(true);
			notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... voids)
		{

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			holder.playButton.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
		}
	}

	public static void checkPermissionAndDownload(CoreActivity activity, AlbumMusicModel song, Runnable startCallback, Runnable finishCallback,
												  DownloadHelperAsync.ProgressListener progressListener)
	{

		// The activity handles the permission request. A denial only shows a toast, and a grant
		// starts the download with the caller's callbacks and progress listener.
		activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermisionUtils.PermisionGrantListener()
		{
			@Override
			public void onPermisionDenied()
			{
				Toast.makeText(activity, activity.getString(R.string.need_storage_permission), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onPermisionGranted()
			{
				startDownload(activity, song, startCallback, finishCallback, progressListener);
			}
		});
	}

	public static void checkPermissionAndDownloadIcon(CoreActivity activity, AlbumMusicModel song, ImageView downloadIcon)
	{
		// The same permission flow as checkPermissionAndDownload, except that a grant starts
		// startDownloadWithIcon, which hides the given icon and shows it again afterwards.
		activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermisionUtils.PermisionGrantListener()
		{
			@Override
			public void onPermisionDenied()
			{
				Toast.makeText(activity, activity.getString(R.string.need_storage_permission), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onPermisionGranted()
			{
				startDownloadWithIcon(activity, song, downloadIcon);
			}
		});
	}


	/**
	 * The row's child views are looked up once when the row is inflated, then reused each time
	 * onBindViewHolder rebinds it.
	 */
	class SongViewHolder extends RecyclerView.ViewHolder
	{

		TextView priceView;

		TextView lyricView;


		TextView titleView;
		ImageView playButton;
		ImageView cartButton;
		ImageView lyricButton;
		ImageView downloadButton;
		ProgressBar progressBar;

		public SongViewHolder(View itemView)
		{
			super(itemView);
			priceView = itemView.findViewById(R.id.album_fragment_row_songPrice);
			lyricView = itemView.findViewById(R.id.album_fragment_row_lyric);
			titleView = itemView.findViewById(R.id.album_fragment_row_songTitle);
			playButton = itemView.findViewById(R.id.album_fragment_row_playButton);
			lyricButton = itemView.findViewById(R.id.album_fragment_row_songPlayList);
			cartButton = itemView.findViewById(R.id.album_fragment_row_songCart);
			downloadButton = itemView.findViewById(R.id.album_fragment_row_download);
			progressBar = itemView.findViewById(R.id.album_fragment_row_progress);
		}
	}
}
