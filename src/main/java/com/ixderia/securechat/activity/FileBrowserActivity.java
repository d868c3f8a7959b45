/*
 * Lets the caller pick a directory or a file by walking the file system in a list. onCreate reads
 * the intent, resolves a start directory, splits its path into pathSegments, loads the entries and
 * builds an adapter over that same entries list. Tapping a readable directory appends a segment
 * and reloads, while back removes one and reloads; at the root, back goes through a delayed
 * two-step exit. A file tap returns its path, and the done item returns the current directory. The
 * static mode decides which entries are listed and whether done is visible.
 */
package com.ixderia.securechat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.MessageTypeResolver;
import com.ixderia.securechat.message.MessageType;
import com.squareup.picasso.Picasso;

import biz.calnovan.Logger;
import biz.calnovan.MenuUtil;
import biz.calnovan.common.lang.ValueSelector;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowserActivity extends BaseMaterialActivity {

	/**
	 * Result extra holding the absolute path of the tapped file.
	 */
	public final static String FILE_PATH_KEY = "FileBrowserActivity.filePathRet";
	/**
	 * Result extra holding the absolute path of the directory on screen when done was pressed.
	 */
	public final static String DIRECTORY_PATH_KEY = "FileBrowserActivity.directoryPathRet";
	/**
	 * Optional intent extra naming the start directory; it is ignored unless it is an existing
	 * directory.
	 */
	public final static String PATH_KEY = "FileBrowserActivity.directoryPath";
	/**
	 * Intent action that switches to file mode (2); the match ignores case.
	 */
	public final static String SELECT_FILE_ACTION = "FileBrowserActivity.SELECT_FILE_ACTION";

	/**
	 * Intent extra, default true; when false, entries that cannot be read are left out.
	 */
	public final static String SHOW_CANNOT_READ_KEY = "FileBrowserActivity.showCannotRead";
	/**
	 * Intent extra holding a suffix that is matched with endsWith against file names only,
	 * case-sensitively, e.g. ".txt".
	 */
	public final static String FILTER_KEY = "FileBrowserActivity.filterExtension";
	/**
	 * 1 lists only directories and shows done; 2 lists directories and files. Being static, it is
	 * shared by every instance and set again by each onCreate.
	 */
	private static int mode = -1;
	/**
	 * Pieces of currentDir's absolute path split on "/": "/storage/emulated" gives "", "storage",
	 * "emulated". An empty list marks the root.
	 */
	ArrayList<String> pathSegments = new ArrayList<String>();
	ArrayAdapter<FileEntry> adapter;
	private Toolbar mToolbar;
	private List<FileEntry> entries = new ArrayList<>();
	private String selectedFileName;
	private File currentDir = null;
	private boolean showUnreadable = true;
	private boolean directoryEmpty = false;
	private String filterExtension = null;
	private boolean atRoot = false;
	/**
	 * exitPending is set on the first arrival at the root, when the arm task is posted; exitArmed
	 * becomes true once that task runs. Leaving the root clears both flags and atRoot.
	 */
	private boolean exitPending = false;
	boolean exitArmed = false;

	public FileBrowserActivity() {
	}

	/**
	 * Files that MessageTypeResolver classes as photos by name load as 80x80 center-cropped
	 * thumbnails, with the file icon as placeholder and error image; every other entry uses its
	 * stored icon. An exception leaves the view visible with its previous image.
	 */
	private void loadIcon(FileEntry entry, ImageView iconView) {
		iconView.setVisibility(View.VISIBLE);

		try {
			String path;
			boolean isPicture = false;
			if (!entry.isDirectory()) {
				MessageType messageType = MessageTypeResolver.getTypeFromPath(entry.getFilename());
				isPicture = (messageType == MessageType.PHOTO);
			}

			if (isPicture) {
				path = "file://" + currentDir + File.separator + entry.getFilename();

				Picasso.with(this)
						.load(path)
						.centerCrop()
						.resize(80, 80)
						.error(R.drawable.file_browser_ic_file)
						.placeholder(R.drawable.file_browser_ic_file)
						.into(iconView);
			} else {
				iconView.setImageResource(entry.getIcon());
			}

		} catch (Exception e) {
		}
	}

	private void returnFilePath(String path) {
		Intent ret = new Intent();
		ret.putExtra(FILE_PATH_KEY, path);
		setResult(RESULT_OK, ret);
		finish();
	}

	/**
	 * Casts both factors to long before multiplying so large volumes don't overflow int: 3,000,000
	 * blocks of 4096 bytes is 12,288,000,000, beyond int range.
	 */
	public static long getAvailableBytes(String path) {
		StatFs file = new StatFs(path);
		return (long) file.getAvailableBlocks() * (long) file.getBlockSize();
	}

	private void initToolbar() {
		mToolbar = setupToolbar(true);
	}

	/**
	 * Uses PATH_KEY if it names an existing directory, else external storage if that is a readable
	 * directory, else "/".
	 */
	private void resolveStartDirectory() {
		Intent i = getIntent();
		String path = i.getStringExtra(PATH_KEY);
		if (path != null && path.length() > 0) {
			File temp = new File(path);
			if (temp.isDirectory()) currentDir = temp;
		}
		if (currentDir == null) {
			if (Environment.getExternalStorageDirectory().isDirectory() && Environment.getExternalStorageDirectory().canRead())
				currentDir = Environment.getExternalStorageDirectory();
			else currentDir = new File("/");
		}
	}

	private void buildPathSegments() {
		pathSegments.clear();
		String pathToCurrentDirectory = currentDir.getAbsolutePath();
		// "/" splits into an empty array, so starting at the file system root gives no segments.
		String[] dirs = pathToCurrentDirectory.split("/");
		for (int i = 0; i < dirs.length; i++) {
			pathSegments.add(dirs[i]);
		}
	}

	/**
	 * At the root, back finishes only when exitPending and exitArmed are both true, which happens
	 * once the task posted by refreshPathState has run; an earlier press keeps exitArmed false.
	 * Anywhere else it climbs one level.
	 */
	private void navigateUp() {
		if (atRoot) {
			if (exitPending && exitArmed) {
				finish();
			} else {
				exitArmed = false;
			}
		} else {
			goUpOneLevel();
			loadDirectoryEntries();
			adapter.notifyDataSetChanged();
			refreshPathState();
		}
	}

	private void goUpOneLevel() {
		// Cuts the path before the last occurrence of the removed segment: "/storage/emulated/0"
		// minus "0" gives "/storage/emulated/", which File normalizes to "/storage/emulated".
		String lastElement = pathSegments.remove(pathSegments.size() - 1);
		currentDir = new File(currentDir.toString().substring(0,
				currentDir.toString().lastIndexOf(lastElement)));
		entries.clear();
	}

	private void refreshPathState() {
		// Joins segments with a trailing slash each: "", "storage" becomes "/storage/".
		String pathText = "";
		for (int i = 0; i < pathSegments.size(); i++) {
			pathText += pathSegments.get(i) + "/";
		}

		if (pathSegments.size() == 0) {
			atRoot = true;
			pathText = "/";
			SecureChat.getInstance().showToastRes(R.string.press_again_to_exit_);
			// Posted only on the first arrival at the root, so later refreshes there don't queue
			// more arm tasks.
			if (!exitPending) {
				// A second back press within this delay closes the browser
				getWindow().getDecorView().postDelayed(() -> exitArmed = true, 2000);
			}
			exitPending = true;
		} else {
			atRoot = false;
			exitPending = false;
			exitArmed = false;
		}

		long bytes = getAvailableBytes(pathText);
		formatSize(bytes);

		if ((bytes == 0) && !new File(pathText).canWrite()) {
		}
	}

	private void setupListView() {
		ListView listView = (ListView) findViewById(R.id.fileListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes entries, the same list the adapter shows.
				selectedFileName = entries.get(position).getFilename();

				File clickedFile = new File(currentDir + "/" + selectedFileName);
				if (clickedFile.isDirectory()) {
					if (clickedFile.canRead()) {
						pathSegments.add(selectedFileName);
						currentDir = new File(clickedFile + "");
						loadDirectoryEntries();
						adapter.notifyDataSetChanged();
						refreshPathState();
					} else {
						SecureChat.getInstance().showToastRes(R.string.filebrowser_path_not_exists);
					}
				} else {
					// The empty-directory placeholder is not a directory, so this flag stops it
					// being returned as a file path.
					if (!directoryEmpty) returnFilePath(clickedFile.getAbsolutePath());
				}
			}
		});
	}

	private void returnDirectoryPath() {
		Intent ret = new Intent();
		ret.putExtra(DIRECTORY_PATH_KEY, currentDir.getAbsolutePath());
		setResult(RESULT_OK, ret);
		finish();
	}

	private void loadDirectoryEntries() {
		try {
			// Creates currentDir if it is missing before listing; a SecurityException is only
			// logged.
			currentDir.mkdirs();
		} catch (SecurityException e) {
			Logger.log("FileBrowser:: ", "unable to write on the sd card ");
		}

		entries.clear();

		if (currentDir.exists() && currentDir.canRead()) {
			// Mode 1 keeps only readable directories. Mode 2 keeps directories and files that pass
			// the readable check; because && binds tighter than ?:, the extension test applies
			// only to files and only when filterExtension is set. With showUnreadable true, every
			// entry counts as readable.
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					boolean showReadable = showUnreadable ? true : sel.canRead();
					boolean showDirectories = mode == 1;
					boolean showFiles = mode == 2;
					boolean showReadableFile = showFiles ? (sel.isFile() && (filterExtension != null) ? showReadable && sel.getName().endsWith(filterExtension) : showReadable) : false;
					return (showReadableFile || (sel.isDirectory() && showReadable && showDirectories));
				}
			};

			List<FileEntry> directories = new ArrayList<>();
			List<FileEntry> files = new ArrayList<>();
			String[] fileList = currentDir.list(filter);
			directoryEmpty = false;
			for (int i = 0; i < fileList.length; i++) {
				File sel = new File(currentDir, fileList[i]);
				boolean canRead = sel.canRead();
				boolean isDirectory = sel.isDirectory();

				// The first true condition wins: a readable directory gets the folder icon, an
				// unreadable one the system-folder icon, and anything else the file icon.
				int icon = new ValueSelector<Integer>()
						.when(R.drawable.file_browser_ic_folder, isDirectory && canRead)
						.when(R.drawable.file_browser_ic_system_folder, isDirectory)
						.orElse(R.drawable.file_browser_ic_file);

				FileEntry entry = new FileEntry().setFilename(fileList[i]).setIcon(icon).setReadable(canRead).setDirectory(isDirectory);

				if (isDirectory) directories.add(entry);
				else files.add(entry);
			}


			if (files.size() == 0 && directories.size() == 0) {
				directoryEmpty = true;
				// Placeholder row keeps the default icon -1, so the adapter hides its icon;
				// directoryEmpty blocks returning it on tap.
				entries.add(0, new FileEntry().setFilename(getString(R.string.directory_is_empty)).setReadable(true).setDirectory(false));
			} else {
				// Directories are listed before files, each group sorted by NameComparator.
				Collections.sort(directories, new NameComparator());
				Collections.sort(files, new NameComparator());
				entries.addAll(directories);
				entries.addAll(files);
			}
		} else {
			// entries was already cleared above, so a missing or unreadable directory shows an
			// empty list.
			Logger.log("FileBrowser:: ", "path does not exist or cannot be read");
		}
	}

	private void createAdapter() {
		// Wraps the same entries list, so loadDirectoryEntries followed by notifyDataSetChanged is
		// enough to update the rows.
		adapter = new ArrayAdapter<FileEntry>(this, R.layout.item_file_browser, entries) {
			public FileEntry getEntry(int pos) {
				return entries.get(pos);
			}

			@Override
			public FileEntry getItem(int pos) {
				return getEntry(pos);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FileEntry entry = getEntry(position);

				if (convertView == null) {
					convertView = LayoutInflater.from(getContext())
							.inflate(R.layout.item_file_browser, parent, false);
				}

				// Keeps the row's views in a ViewHolder tag so recycled rows skip findViewById.
				ViewHolder holder = (ViewHolder) convertView.getTag();

				if (holder == null) {
					holder = new ViewHolder();
					holder.container = convertView.findViewById(R.id.layout_filebrowser_container);
					holder.nameText = (TextView) convertView.findViewById(R.id.textview_filebrowser_filename);
					holder.iconView = (ImageView) convertView.findViewById(R.id.image_filebrowser_icon);
					convertView.setTag(holder);
				}

				holder.nameText.setText(entry.getFilename());
				// Only the empty placeholder has -1; INVISIBLE hides its icon but keeps the space.
				if (entry.getIcon() != -1) {
					loadIcon(entry, holder.iconView);
				} else {
					holder.iconView.setVisibility(View.INVISIBLE);
				}

				// Directories get a transparent row; files and the placeholder get light gray.
				holder.container.setBackgroundColor(entry.isDirectory() ?
						Color.TRANSPARENT :
						Color.LTGRAY
				);

				return convertView;
			}
		};
	}

	/**
	 * Splits bytes into GB, MB, then KB or bytes, using 1024-based units and strict greater-than
	 * tests: 1,610,612,736 gives "1GB 512MB 0 bytes", and exactly 1024 gives "1024 bytes". A
	 * remainder under 1 KB left after the KB step is not shown.
	 */
	public static String formatSize(long size) {
		String result = "";

		if (size > 1073741824) {
			Long val = (size / 1073741824);
			result += val.toString();
			result += "GB ";
			size -= (val * 1073741824);
		}
		if (size > 1048576) {
			Long val = (size / 1048576);
			result += val.toString();
			result += "MB ";
			size -= (val * 1048576);
		}
		if (size > 1024) {
			Long val = (size / 1024);
			result += val.toString();
			result += "KB";
			size -= (val * 1024);
		} else {
			Long val = size;
			result += val.toString();
			result += " bytes";
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		navigateUp();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filebrowser);

		Intent i = getIntent();
		// Reset on each start; only SELECT_FILE_ACTION switches to file mode.
		mode = 1;

		if (SELECT_FILE_ACTION.equalsIgnoreCase(i.getAction())) {
			mode = 2;
		}

		initToolbar();
		// Both flags must be set before loadDirectoryEntries, whose filter reads them.
		showUnreadable = i.getBooleanExtra(SHOW_CANNOT_READ_KEY, true);
		filterExtension = i.getStringExtra(FILTER_KEY);
		resolveStartDirectory();
		buildPathSegments();
		loadDirectoryEntries();
		// Built after the first load, because setupListView needs the adapter; refreshPathState
		// runs last to set the root state.
		createAdapter();
		setupListView();
		refreshPathState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Leaves without setResult, so the caller receives RESULT_CANCELED.
				finish();
				handled = true;
				break;
			case R.id.action_done: {
				returnDirectoryPath();
				handled = true;
				break;
			}
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Done returns the current directory, so it is shown only in directory mode.
		if (mode == 1) {
			MenuUtil.showItems(menu, R.id.action_done);
		} else {
			MenuUtil.hideItems(menu, R.id.action_done);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Row model filled through chained setters; icon stays -1 unless a setter sets it.
	 */
	private static class FileEntry {

		private String filename;
		private int icon = -1;
		private boolean readable;
		private boolean directory;

		public FileEntry() {
		}

		public FileEntry setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public FileEntry setFilename(String filename) {
			this.filename = filename;
			return this;
		}

		public String getFilename() {
			return filename;
		}

		public int getIcon() {
			return icon;
		}

		public boolean isDirectory() {
			return directory;
		}

		public FileEntry setReadable(boolean readable) {
			this.readable = readable;
			return this;
		}

		public FileEntry setDirectory(boolean directory) {
			this.directory = directory;
			return this;
		}

		@Override
		public String toString() {
			return filename;
		}
	}

	/**
	 * Orders entries by lowercased name in the default locale, which makes the sort
	 * case-insensitive.
	 */
	private class NameComparator implements Comparator {

		@SuppressLint("DefaultLocale")
		private int compareByName(FileEntry e1, FileEntry e2) {
			return e1.getFilename().toLowerCase().compareTo(e2.getFilename().toLowerCase());
		}

		@Override
		@SuppressLint("DefaultLocale")
		public int compare(Object arg0, Object arg1) {
			FileEntry e1 = (FileEntry) arg0;
			FileEntry e2 = (FileEntry) arg1;
			return compareByName(e1, e2);
		}
	}

	private static class ViewHolder {

		View container;
		TextView nameText;
		ImageView iconView;
	}
}
