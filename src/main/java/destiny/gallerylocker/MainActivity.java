/*
 * Keeps files in a locker folder under the app's internal files directory and shows the current
 * folder as a grid or list, where items can be opened, added, moved, deleted or restored (moved
 * back out to shared storage). loadFileList scans the static AppPaths.currentPath on a background
 * thread into the static fileItems list, then builds a GalleryAdapter over that list for whichever
 * view gridMode picks. Tapping a folder sets currentPath and rescans, and back returns to the
 * parent until the locker root is reached. A long press or the edit button enters selection mode,
 * whose header actions pass the selected items to AsyncTasks that work on the files off the UI
 * thread. Each task then removes the items from fileItems on the UI thread and refreshes the
 * adapter.
 */
package destiny.gallerylocker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;

import destiny.gallerylocker.adapter.GalleryAdapter;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.applock.ListApplicationActivity;
import destiny.gallerylocker.calculator.CalculatorActivity;
import destiny.gallerylocker.calculator.FileItem;
import destiny.gallerylocker.calculator.HintHelper;
import destiny.gallerylocker.calculator.ImportActivity;
import destiny.gallerylocker.calculator.MessageUtils;
import destiny.gallerylocker.calculator.MoveFileActivity;
import destiny.gallerylocker.calculator.SettingActivity;
import destiny.gallerylocker.calculator.VideoViewNEWActivity;
import destiny.gallerylocker.calculator.ViewImageActivity;
import destiny.gallerylocker.calculator.ViewNoteActivity;
import destiny.gallerylocker.chooser.FolderListAdapter;
import destiny.gallerylocker.config.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class MainActivity extends Activity implements View.OnClickListener, OnItemClickListener,OnItemLongClickListener{
	
	GridView gridView;
	ListView listView;
	/**
	 * gridMode picks which view loadFileList and the style buttons fill, and it starts false, so a
	 * new activity opens in list mode. selectionMode decides whether back leaves selection or
	 * moves up a folder.
	 */
	boolean gridMode,selectionMode;
	/**
	 * Position in fileItems of the last file tapped, set in onItemClick before a viewer opens; it
	 * is static, so it stays readable after the tap.
	 */
	public static int selectedIndex;
	/**
	 * Set true when entering a folder and false when going up; loadFileList plays the change
	 * animation on the new view only when it is true.
	 */
	boolean animateChange;
	/**
	 * True for two seconds after the first back press at the locker root; see exitOnDoubleBack.
	 */
	boolean backPressedOnce;
	/**
	 * Set true when moving up to the parent folder and false when entering a folder.
	 */
	boolean navigatingUp;
	
	
	GalleryAdapter adapter;
	/**
	 * The list the adapter shows. Each scan replaces it with a new list object, and the tasks'
	 * onPostExecute methods shrink it. Because it is static, it outlives this activity instance.
	 */
	public static ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
	RelativeLayout topLayout;
	RelativeLayout headerLayout,addBtnLayout,headerEditLayout;
	
	RelativeLayout adContainer;
	PowerManager pm;
	
	/**
	 * Name of the root folder under getFilesDir(). onBackPressed compares the current folder's
	 * name against it to tell the root from its subfolders.
	 */
	private String lockerFolderName = "locker1762";
	
	ImageView backbtn,btnApplock;ImageButton addBtn;
	FrameLayout gridStyleBtn,listStyleBtn;
	/**
	 * The most recently created activity, set in onCreate and used as the Context for animations,
	 * hint dialogs and started intents.
	 */
	public static MainActivity instance;
	
	SharedPreferences prefs;
	Editor prefsEditor;
	View viewNightMode;
	/**
	 * Read from "appUse" in onCreate and stored plus one in onDestroy; the forgot-password hint
	 * comes back when it equals 10.
	 */
	int appUseCount;
	
	TelephonyManager tm;
	
	/**
	 * A copy of fileItems, filled after each scan and cleared before each reload.
	 */
	ArrayList<FileItem> displayedItems = new ArrayList<FileItem>();
	TextView tvEmpty;
	
	/**
	 * Empties a directory depth first. Each subdirectory is emptied by the recursive call before
	 * its own delete, because File.delete fails on a non-empty directory. The directory f itself
	 * is left in place, and callers delete it afterwards.
	 */
	private void deleteRecursively(File f) {
		File files[] = f.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				deleteRecursively(file);
				file.delete();
			}
			else
				file.delete();
		}
	}
	
	
	/**
	 * Both permissions go in one request with code 1, which onRequestPermissionsResult matches;
	 * the grant results come back in this array's order.
	 */
	private void requestStoragePermissions() {
		  ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
		    1);
		}
	
	/**
	 * Replaces the normal header with the edit header and shows check boxes. An index of 0 or more
	 * preselects that item, as a long press does, while -1 from the edit button starts with
	 * nothing selected. The normal header and add button are hidden only when the header animation
	 * ends, so they stay visible while it plays.
	 */
	private void enterSelectionMode(int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.toolbar_color_selected_dark));

		}
		headerEditLayout.setVisibility(View.VISIBLE);
		addBtn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaledown_and_go));
		btnApplock.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaledown_and_go));
		
		Animation headerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.header_animation);
		headerAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {		
				headerLayout.setVisibility(View.GONE);
				addBtnLayout.setVisibility(View.GONE);
			}
		});
		headerLayout.startAnimation(headerAnimation);

		headerEditLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.header_edit_animation));
		adapter.setCheckVisibility(View.VISIBLE);
		if(index >= 0)
			adapter.selectItem(index);
		adapter.notifyDataSetChanged();
		selectionMode = true;
	}
	
	/**
	 * Only ever shows the add-files message and never hides it; each caller runs it after removing
	 * items, when the count can only have dropped.
	 */
	private void updateEmptyView() {
		if(adapter.getCount()<1){
			tvEmpty.setVisibility(View.VISIBLE);
			tvEmpty.setText(getResources().getString(R.string.add_files_string));
			
		}
		
	}

	/**
	 * The first press sets the flag and shows a toast, and the runnable clears the flag 2000 ms
	 * later. A second press inside that window reaches super.onBackPressed and closes the
	 * activity. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show
	 * the toast again.
	 */
	private void exitOnDoubleBack(){
		if (backPressedOnce) {
	        super.onBackPressed();
	        return;
	    }

	    this.backPressedOnce = true;
	    Toast.makeText(this, "back twice to exit", Toast.LENGTH_SHORT).show();

	    new Handler().postDelayed(new Runnable() {

	        @Override
	        public void run() {
	            backPressedOnce=false;
	            
	        }
	    }, 2000);
	}
	
	/**
	 * The folder is read in doInBackground, and views are touched only in onPreExecute and
	 * onPostExecute, which run on the UI thread. A new adapter is built each time because the scan
	 * assigns a new list object to fileItems rather than refilling the old one.
	 */
	private void loadFileList() {
		
		new AsyncTask<Void, String, Void>(){
			
			// Two passes over one listing add all folders first and then all files, so folders
			// lead in the view. Folders get FOLDER_TYPE and isFile false.
			private ArrayList<FileItem> scanDirectory(String dir_path) {
				ArrayList<FileItem> list = new ArrayList<FileItem>();

				File[] files = new File(dir_path).listFiles();
				Log.d("sure","list: "+list+" files: "+files+" dir_path: ");
				// Separate the files into folders and files.
				for (File file : files) {
					if (file.isDirectory()) {
						String path = file.getAbsolutePath();
						// The shown name is the text after the last "/": ".../locker1762/Trips"
						// gives "Trips".
						String showName = path.substring(path.lastIndexOf("/") + 1, path.length());
						FileItem f = new FileItem(path, false, showName, false, AppPaths.FOLDER_TYPE);
						list.add(f);
					} 
				}
				
				
				
				for (File file : files) {
					if (!file.isDirectory()) {
						String path = file.getAbsolutePath();
						String showName = file.getName();
						
						// The type comes from a substring match anywhere in the absolute path,
						// with image names checked first, so "clip.mp4.jpg" counts as an image. A
						// file matching nothing keeps IMAGE_TYPE with isExported false, and
						// "notes.txt" becomes TEXT_TYPE, also with isExported false.
						int fileType = AppPaths.IMAGE_TYPE;
						boolean isExported=false;
						
						if (path.contains("jpg") || path.contains("jpeg") ||path.contains("JPG") || 
								path.contains("JPEG")||path.contains("PNG")|| path.contains("png")||path.contains("gif")) {
							fileType=AppPaths.IMAGE_TYPE;
							isExported=true;
						} else if (path.contains("mp4") ||path.contains("3gp")||path.contains("avi")||path.contains("wmv") ||
								path.contains("mkv")) {
							fileType=AppPaths.VIDEO_TYPE;
							isExported=true;
						} else if(path.contains("txt")){
							fileType = AppPaths.TEXT_TYPE;
						}
						
						FileItem f = new FileItem(path, true, showName,isExported,fileType);
						list.add(f);

					}
				}
				
				return list;
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				
				
				// A null path, or one shorter than 5 characters, falls back to the locker root
				// under getFilesDir().
				if(AppPaths.currentPath == null || AppPaths.currentPath.length() < 5)
					AppPaths.currentPath = getFilesDir() + "/"+lockerFolderName;
				// The static field gets a new list here, on the background thread, and the adapter
				// built in onPostExecute wraps this new object.
				fileItems = scanDirectory(AppPaths.currentPath);
				
				displayedItems.clear();
				
				for(FileItem file: fileItems){
					displayedItems.add(file);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				// GalleryAdapter.itemLayout is static and must be set before the adapter is
				// constructed, so that the adapter uses the grid or list row layout.
				if(gridMode){
					GalleryAdapter.itemLayout = R.layout.raw_item_grid;
					adapter = new GalleryAdapter(MainActivity.this, fileItems, false);
					
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(adapter);
					
					gridView.setOnItemClickListener(MainActivity.this);
					gridView.setOnItemLongClickListener(MainActivity.this);
					
					if(animateChange)
						gridView.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.activitychange));
				}else{
					GalleryAdapter.itemLayout = R.layout.raw_item_list;
					adapter = new GalleryAdapter(MainActivity.this, fileItems, false);
					
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					
					listView.setOnItemClickListener(MainActivity.this);
					listView.setOnItemLongClickListener(MainActivity.this);
					
					if(animateChange)
						listView.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.activitychange));
				}
				
				// tvEmpty still shows "Loading data..." from onPreExecute; here it is either
				// hidden or switched to the add-files hint.
				if(fileItems.size() > 0)
					tvEmpty.setVisibility(View.GONE);
				else{
					tvEmpty.setVisibility(View.VISIBLE);
					tvEmpty.setText(getResources().getString(R.string.add_files_string));
				}
				
				
				super.onPostExecute(result);
			}
			
			@Override
			protected void onPreExecute() {
				tvEmpty.setVisibility(View.VISIBLE);
				tvEmpty.setText("Loading data...");
				tvEmpty.setTypeface(AppLockUtils.typeface);
				
				super.onPreExecute();
			}
			
		}.execute();
		
		
	}

	/**
	 * Undoes enterSelectionMode. The selection is cleared before notifyDataSetChanged so the boxes
	 * redraw unchecked. The edit header is set to GONE only when its exit animation ends, while
	 * the normal header comes back at once.
	 */
	private void exitSelectionMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));

		}
		selectionMode = false;
		adapter.setCheckVisibility(View.GONE);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		
		addBtnLayout.setVisibility(View.VISIBLE);
		addBtn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaleup_and_come));
		btnApplock.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaleup_and_come));
		
		
		Animation headerEditAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rev_header_animation);
		headerEditAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				headerEditLayout.setVisibility(View.GONE);	
			}
		});
		headerEditLayout.startAnimation(headerEditAnimation);
		headerLayout.setVisibility(View.VISIBLE);
		headerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rev_header_edit_animation));

	}
	
	/**
	 * The FileItem is taken from fileItems now, and the task removes that same object once the
	 * delete is done.
	 */
	public void deleteItem(int index){
		new SingleDeleteTask(fileItems.get(index)).execute();
	}
	
	/**
	 * Deletes one file or folder tree behind a non-cancelable dialog, then drops the item from
	 * fileItems on the UI thread.
	 */
	public class SingleDeleteTask extends AsyncTask<Void,Void,Void>{
		FileItem item;
		ProgressDialog pd;
		public SingleDeleteTask(FileItem item){
			this.item = item;
		}
		
		@Override
		protected void onPreExecute() {
			pd=new ProgressDialog(MainActivity.this);
			
				pd.setTitle("Please wait...");
				pd.setMessage("It takes a while, depending on file size");
				pd.setCancelable(false);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
			pd.show();
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			File f = new File(item.path);
			if(f.isDirectory()){
				// For a folder, the contents go first and then the folder itself, since delete
				// needs an empty directory.
				deleteRecursively(f);
				f.delete();
			}else{
				f.delete();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Any exception from dismissing the dialog is ignored, so the list update below still
			// runs.
			try{
				if(pd != null && pd.isShowing())
					pd.dismiss();
			}catch(Exception e){}
			
			fileItems.remove(item); // the list behind the adapter changes on the UI thread only
			adapter.notifyDataSetChanged();
			updateEmptyView();
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Only updates the shown list and posts a delayed toast; the file on disk is not touched here.
	 */
	public void removeExportedItem(FileItem item){
		fileItems.remove(item);
		adapter.notifyDataSetChanged();
		showToast("File Exported");
		
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so callers must be on a thread that has
	 * one, such as the UI thread. The toast appears 1000 ms later.
	 */
	public void showToast(final String msg){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(MainActivity.this,msg, Toast.LENGTH_SHORT).show();				
			}
		}, 1000);
	}
	
	/**
	 * Only request code 1 is handled. A toast confirms the request when both permissions are
	 * granted, and nothing happens when either is denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1: {
		    // If request is cancelled, the result arrays are empty.
		    if (grantResults.length > 0
		        && grantResults[0] == PackageManager.PERMISSION_GRANTED && 
		        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
		    	Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
		        
		    }
		    return;
		}
		}
	}
	
	/**
	 * True only when both READ_EXTERNAL_STORAGE and READ_PHONE_STATE are granted; onCreate
	 * requests both when this is false.
	 */
	public boolean hasStoragePermissions() {
		 int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
		   Manifest.permission.READ_EXTERNAL_STORAGE);
		 
		 int permissionCheck2 = ContextCompat.checkSelfPermission(getApplicationContext(),
				   Manifest.permission.READ_PHONE_STATE);

		 return (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED);
		}
	
	String permissionMessage = "Storage Permission required for this app";

	/**
	 * Shows the welcome dialog 2000 ms later on the UI thread; onActivityResult calls it after the
	 * first imports.
	 */
	void showHintDelayed(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				HintHelper.showWelcomeDialog(MainActivity.this,prefsEditor);				
			}
		}, 2000);
	}
	
	/**
	 * Moves one file or a whole folder tree from the locker to AppPaths.restorePath, keeping the
	 * path below the locker folder. It publishes each file's copy percentage as a string and
	 * removes the item from fileItems at the end.
	 */
	class RestoreFileTask extends AsyncTask<Void,String,File>{
		FileItem item;
		String mime = ""; // stays empty for a file that is neither image nor video
		ProgressDialog pd;
		
		/**
		 * Counted in the constructor: all entries below the item, files and folders alike. A
		 * folder holding 2 files and a subfolder with 1 file gives 4, and a plain file gives 0
		 * because its listFiles is null.
		 */
		int fileCount;
		
		private void countFiles(File f){
			File files[] = f.listFiles();
			if(files != null){
			for(int i=0;i<files.length;i++){
				fileCount++;
				if(files[i].isDirectory()){
					countFiles(files[i]);
				}
			}
			}
		}
		
		/**
		 * Files are restored out rather than deleted. Only the emptied
		 * subfolders are removed.
		 */
		private void restoreDirectoryContents(File f){
			// Subfolders are emptied by the recursive call before they are deleted, since delete
			// needs an empty directory.
			File files[] = f.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
		            restoreDirectoryContents(file);
		            file.delete();
		        }else{
		        	restoreFile(file);
		        }
		    }
		}
		
		/**
		 * Runs on the creating thread, here the UI thread, and walks the whole tree before the
		 * task starts.
		 */
		public RestoreFileTask(FileItem item){
			this.item = item;
			countFiles(new File(item.path));
		}
		
		/**
		 * Tries three ways in turn: a rename, then a stream copy followed by deleting the source,
		 * then FileUtils.moveFile. Only when the last one throws IOException does a failure toast
		 * appear.
		 */
		private void restoreFile(File file) {
			String filePath = file.getAbsolutePath();
			String fileName = file.getName().toLowerCase();
			// The extension is the lowercased text after the last dot, so "IMG.JPG" gives "jpg". A
			// name without a dot gives lastIndexOf -1 and so the whole name.
			String extension = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
			
			if(extension.equals("jpg") || extension.equals("jpeg") ||extension.equals("png") || extension.equals("gif"))
				mime = "image/*";
			else if(extension.equals("mp4") || extension.equals("3gp") ||extension.equals("avi") || extension.equals("mkv")||
					extension.equals("wmv"))
				mime = "video/*";
			else if(extension.equals("txt"))
				mime="";
			
			// The current folder's path is swapped for the restore folder. With currentPath
			// ".../locker1762" and restorePath "/sdcard/Out", ".../locker1762/a/b.jpg" becomes
			// "/sdcard/Out/a/b.jpg".
			String outPath = filePath.replace(AppPaths.currentPath, AppPaths.restorePath);
			File outFile = new File(outPath);
			// Missing parent folders are created first, so that both the rename and the
			// FileOutputStream have a folder to write into.
			if(!outFile.getParentFile().exists())
				outFile.getParentFile().mkdirs();
			
			// renameTo only moves within one filesystem, so a move from internal storage to shared
			// storage usually falls through to the copy below. A successful rename returns here
			// without a media-scanner notification.
			if(file.renameTo(outFile))
				return;
			else{
				InputStream in = null;
				OutputStream ot = null;
				try {
					// move to target
					in = new FileInputStream(file);
					ot = new FileOutputStream(outFile);
					byte[] buf = new byte[1024];
					int len;
					// available() is read once as the total size. Example: with 4096 bytes
					// available, after three 1024-byte reads the progress is 3072*100/4096 = 75.
					// total is a long so that total*100 does not overflow an int on files above
					// about 21 MB.
					int available = in.available();
					long total =0;
					
					while((len = in.read(buf)) != -1){
						total += len;
						publishProgress(String.valueOf((int)((total * 100)/ available)));
						ot.write(buf, 0, len);
					}
					
					ot.flush();
					ot.close();
					in.close();
					
					// delete original
					if(!file.delete()){
						FileUtils.deleteQuietly(file);
					}
					
					if(mime.length() > 2) //if it is an image or a video
						AppLockUtils.notifyMediaScanner(getApplicationContext(), outFile, mime);
				} catch(Exception ex){
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(ot);
					try {
						FileUtils.moveFile(file, outFile);
						if(mime.length() > 2) //if it is an image or a video
							AppLockUtils.notifyMediaScanner(getApplicationContext(), outFile, mime);
					} catch (IOException e) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),"Exception,File Export failed..", Toast.LENGTH_SHORT).show();
							}
						}); 
					}
					
				}
				
			}
		}
		
		
		@Override
		protected void onPreExecute() {
			// From Lollipop on, the dialog uses the light Material alert theme; older versions get
			// the default theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pd = new ProgressDialog(MainActivity.this,android.R.style.Theme_Material_Light_Dialog_Alert);
			}else
				pd = new ProgressDialog(MainActivity.this);
			pd.setCancelable(false);
			pd.setTitle("Restoring ...");
			pd.setMessage("please do not press home button or Lock the screen.");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
			super.onPreExecute();
		}
		/**
		 * A plain file goes straight through restoreFile. A folder has its contents moved out,
		 * emptied subfolders removed and then is deleted itself. The File is returned for
		 * onPostExecute.
		 */
		@Override
		protected File doInBackground(Void... args0) {
			
			File directory = new File(item.path);
			if (!directory.isDirectory()) {
				restoreFile(directory);
			}
			else{
				if(directory.list().length > 0){
					restoreDirectoryContents(directory);
					directory.delete();
				}else{
					directory.delete();
				}
			}
			
			return directory;
		}
		/**
		 * Values arrive as percentage strings from restoreFile and are parsed back into ints for
		 * the bar.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			
			pd.setProgress(Integer.parseInt(values[0]));
			
			super.onProgressUpdate(values);
		}
		/**
		 * restorePath is reset to the default folder on external storage after each run, so a
		 * folder picked in the chooser lasts for one operation. The NullPointerException catch
		 * covers the whole block, so a failure there ends the update silently.
		 */
		@Override
		protected void onPostExecute(File fileOrDir) {
			try{
				AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
				if(pd != null && pd.isShowing())
					pd.dismiss();
				
				fileItems.remove(item); // the list behind the adapter changes on the UI thread only
				adapter.notifyDataSetChanged();
				updateEmptyView();
				
				AppLockUtils.notifyMediaScanner(getApplicationContext(), fileOrDir, mime);
				
				Toast.makeText(MainActivity.this, "File restored", Toast.LENGTH_SHORT).show();
			}catch(NullPointerException e){}
			
			super.onPostExecute(fileOrDir);
		}
		
	}
	
	/**
	 * The FileItem at index is captured when the task is built, before any list change.
	 */
	public void restoreItem(int index){
		new RestoreFileTask(fileItems.get(index)).execute();
	}
	
	/**
	 * Restores the selected items one after another. A custom dialog shows the counter "n/total"
	 * and a NumberProgressBar with the current file's percentage. At the end the task removes the
	 * items from the list and leaves selection mode through onBackPressed.
	 */
	class RestoreAllTask extends AsyncTask<Void, Integer, Void>{
		ArrayList<FileItem> items;
		String mime = ""; // stays empty until an image or video is met
		ProgressDialog pd;
		NumberProgressBar progressBar;
		TextView tvCount;
		/**
		 * The last percentage drawn; -1 means the first value is always drawn.
		 */
		int lastProgress = -1;
		/**
		 * The 1-based position of the item being processed, advanced on the background thread
		 * after each item.
		 */
		int count = 1;
		int totalCount;
		
		public RestoreAllTask(ArrayList<FileItem> items){
			this.items = items;
		}
		
		@Override
		protected void onPreExecute() {
			
			pd = new ProgressDialog(MainActivity.this);
			
			LayoutInflater inflater = getLayoutInflater();
	        View layout = inflater.inflate(R.layout.progress_dialog,null);
	        // The content view is set after show(), because the progress dialog builds its own
	        // layout when first shown and would replace one set earlier.
	        pd.show();
	        pd.setContentView(layout);
	        pd.setCancelable(false);
			
			progressBar = (NumberProgressBar) layout.findViewById(R.id.progressBar1);
			TextView tv = (TextView) layout.findViewById(R.id.textView2);
			TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
			tvTitle.setText("Unhiding..");
			
			tvCount = (TextView) layout.findViewById(R.id.tvCount);
			totalCount = items.size();
			// The counter reads "1/N" before the first item starts.
			tvCount.setText("1/"+totalCount);
			
			tvCount.setTypeface(AppLockUtils.typeface);
			tv.setTypeface(AppLockUtils.typeface);
			
			Animation textSlideDownAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.textslidedown);
			tv.startAnimation(textSlideDownAnimation);
			
			super.onPreExecute();
		}
		
	
		/**
		 * Does the same steps as restoreFile, but publishes percentages as Integers for the
		 * NumberProgressBar.
		 */
		private void moveFileOut(File file){
			
			String filePath = file.getAbsolutePath();
			String fileName = file.getName().toLowerCase();
			String extension = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
			
			if(extension.equals("jpg") || extension.equals("jpeg") ||extension.equals("png") || extension.equals("gif"))
				mime = "image/*";
			else if(extension.equals("mp4") || extension.equals("3gp") ||extension.equals("avi") || extension.equals("mkv")||
					extension.equals("wmv"))
				mime = "video/*";
			else if(extension.equals("txt"))
				mime="";
			
			String outPath = filePath.replace(AppPaths.currentPath, AppPaths.restorePath);
			File outFile = new File(outPath);
			if(!outFile.getParentFile().exists())
				outFile.getParentFile().mkdirs();
			
			if(file.renameTo(outFile))
				return;
			else{
				InputStream in = null;
				OutputStream ot = null;
				try {
					// move to target
					in = new FileInputStream(file);
					ot = new FileOutputStream(outFile);
					byte[] buf = new byte[1024];
					int len;
					int available = in.available();
					long total =0;
					
					while((len = in.read(buf)) != -1){
						total += len;
						// Same formula as in restoreFile: total*100/available, truncated to an
						// int.
						publishProgress((int)((total * 100)/ available));
						ot.write(buf, 0, len);
					}
					
					ot.flush();
					ot.close();
					in.close();
					
					// delete original
					if(!file.delete()){
						FileUtils.deleteQuietly(file);
					}
					
					if(mime.length() > 2) //if it is an image or a video
						AppLockUtils.notifyMediaScanner(getApplicationContext(), outFile, mime);
				} catch(Exception ex){
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(ot);
					try {
						FileUtils.moveFile(file, outFile);
						if(mime.length() > 2) //if it is an image or a video
							AppLockUtils.notifyMediaScanner(getApplicationContext(), outFile, mime);
					} catch (IOException e) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),"Exception,File Export Failed..", Toast.LENGTH_SHORT).show();
							}
						}); 
					}
					
				}
				
			}
		}
		
		/**
		 * Subfolders are emptied by the recursive call and then deleted, leaving dir itself empty
		 * for the caller to delete.
		 */
		private void moveDirectoryOut(File dir){
			File files[] = dir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
		            moveDirectoryOut(file);
		            file.delete();
		        }else{
		        	// The progress bar is reset for each file: onProgressUpdate takes a 0 as a
		        	// new start.
		        	publishProgress(0);
		        	moveFileOut(file);
		        }
		    }
		}
		
		/**
		 * position is a final copy of count because the Runnable runs later on the UI thread, by
		 * which time count may have moved on. For the third of five items it shows "3/5", with
		 * "(directory)" on a second line for a folder.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			for (FileItem item : items) {
				final File directory = new File(item.path);
				final int position = count;
				
				MainActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(directory.isDirectory())
							tvCount.setText(position+"/"+totalCount+"\n(directory)");
						else
							tvCount.setText(position+"/"+totalCount);						
					}
				});
				
				if (!directory.isDirectory()) {
					moveFileOut(directory);
				}
				else{
					if(directory.list().length > 0){
						moveDirectoryOut(directory);
						directory.delete();
					}else{
						directory.delete();
					}
				}
				// A 0 after each item resets the bar for the next one.
				publishProgress(0);
				count++;
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = values[0];
			
			// A 0 starts the next file or item; otherwise only forward movement is drawn, which
			// ignores repeated percentages within one file.
			if(progress == 0 || progress - lastProgress > 0){
				// Example: after 40, a repeated 40 is skipped, 55 is drawn, and a 0 is always
				// drawn and sets lastProgress to 0.
				progressBar.setProgress(values[0]);
				lastProgress = progress;
			}
			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			try{
				// Resets the restore folder to the default on external storage, undoing the choice
				// made in the chooser.
				AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
				if(pd != null && pd.isShowing())
					pd.dismiss();
			}catch(Exception e){}
			
			fileItems.removeAll(items); // the list behind the adapter changes on the UI thread only
			adapter.notifyDataSetChanged();
			updateEmptyView();
			
			// While selection mode is on, as it is when the edit header's restore button is used,
			// this call only leaves selection mode. Otherwise it acts as a back press.
			onBackPressed();
			
			Toast.makeText(MainActivity.this, "Files are restored", Toast.LENGTH_SHORT).show();
			
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Only updates the shown list and posts a delayed toast; the file itself is not touched here.
	 */
	public void removeDeletedItem(FileItem item){
		fileItems.remove(item);
		adapter.notifyDataSetChanged();
		showToast("File Deleted");
		
	}
	
	/**
	 * Only RESULT_OK is acted on. For an import (98794), the welcome hint shows while "addCount"
	 * is below 2. The rate dialog shows when the stored rateCount is 5 or 8 and "neverRate" is
	 * false, and rateCount is then stored plus one. Example: a stored 4 shows nothing and becomes
	 * 5, so the next import shows the dialog. All three cases clear both lists and rescan the
	 * folder.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(requestCode == 98794){ //ImportActivity
				if(prefs.getInt("addCount", 0) < 2)
					showHintDelayed();
				
				int rateCount = prefs.getInt("rateCount", 0);
				boolean neverRate = prefs.getBoolean("neverRate", false);
				
				if((rateCount == 5 || prefs.getInt("rateCount", 0)==8) && !neverRate)
					HintHelper.showRateDialog(instance,prefs);
				
				prefsEditor.putInt("rateCount",rateCount+1);
				prefsEditor.commit();
				
				fileItems.clear();
				displayedItems.clear();
				
				showToast("File Added");
				loadFileList(); //reload files
			}else if(requestCode == 9510){ //MoveFileActivity
				// Selection mode is left before the reload because the selected items have moved
				// away.
				exitSelectionMode();
				
				fileItems.clear();
				displayedItems.clear();
				
				showToast("File(s) Moved");
				loadFileList(); //reload files
			}else if(requestCode == 423){ //ViewNoteActivity
				fileItems.clear();
				displayedItems.clear();
				
				loadFileList(); //reload files
			}
		}

	}

	
	/**
	 * In selection mode, back only leaves that mode. At the root, found by comparing the folder
	 * name to lockerFolderName while ignoring case, two presses are needed to exit. Anywhere else
	 * currentPath becomes its parent, so ".../locker1762/Trips" becomes ".../locker1762", and the
	 * reload starts when the exit animation ends. An empty list has nothing to animate, so it
	 * reloads at once.
	 */
	@Override
	public void onBackPressed() {
		
		if(selectionMode)
			exitSelectionMode();
		else{
			File currentPathFile = new File(AppPaths.currentPath);
			String fsCurrentName = currentPathFile.getName().trim();
			
			if(fsCurrentName.equalsIgnoreCase(lockerFolderName))
				exitOnDoubleBack();
			else{
				AppPaths.currentPath = currentPathFile.getParent();
				
				animateChange = false;
				navigatingUp = true;
				
				Animation exitAnimation = AnimationUtils.loadAnimation(instance, R.anim.exit);
				exitAnimation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {

						loadFileList();
						
					}
				});
				
				
				if(fileItems.size() <= 0)
					loadFileList();
				else if(gridMode)
					gridView.startAnimation(exitAnimation);
				else
					listView.startAnimation(exitAnimation);
			}
		}
	}

	/**
	 * Dispatches on the clicked view's id; the header, toggle, add and applock views are
	 * registered in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.add_btn:
			startActivityForResult(new Intent(getApplicationContext(),ImportActivity.class), 98794);
			if (AdsManager.adMobInterstitial.isLoaded()) {
				AdsManager.adMobInterstitial.show();
			}
			break;
			
		// Switches to grid mode and swaps which toggle button is visible. A new adapter is built
		// over the same fileItems with the grid row layout set first.
		case R.id.grid_style:
			gridMode = true;
			GalleryAdapter.itemLayout = R.layout.raw_item_grid;
			GalleryAdapter.inflated = false;
			listStyleBtn.setVisibility(View.VISIBLE);
			gridStyleBtn.setVisibility(View.GONE);
			
			adapter = new GalleryAdapter(MainActivity.this, fileItems,false);
			
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			
			break;
			
		case R.id.list_style:
			gridMode = false;
			GalleryAdapter.itemLayout = R.layout.raw_item_list;
			GalleryAdapter.inflated = false;
			listStyleBtn.setVisibility(View.GONE);
			gridStyleBtn.setVisibility(View.VISIBLE);
			
			adapter = new GalleryAdapter(MainActivity.this, fileItems,false);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			
			break;

		case R.id.rlSetting:
		
			startActivity(new Intent(getApplicationContext(), SettingActivity.class));
			overridePendingTransition(R.anim.activitychange,android.R.anim.fade_out);
			if (AdsManager.adMobInterstitial.isLoaded()) {
				AdsManager.adMobInterstitial.show();
			}
		
			break;
		
		case R.id.rlCancel:
			exitSelectionMode();
			break;
		// Offers the default restore folder and, when a second storage volume exists, a folder on
		// it. The second path is the app's external files folder with
		// "/Android/data/<package>/files" stripped:
		// "/storage/X/Android/data/<package>/files/Calculator" becomes "/storage/X/Calculator". If
		// the package name is still in the path, the entry is left out.
		case R.id.rlRestore:
			if(AppPaths.restorePath == null){
				AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
				
			}
			
			final ArrayList<String> dirList = new ArrayList<String>();
			final ArrayList<String> pathList = new ArrayList<String>();
			
			dirList.add("Calculator folder (internal memory)");
			pathList.add(AppPaths.restorePath);
			
			File[] paths = ContextCompat.getExternalFilesDirs(getApplicationContext(), "Calculator");
			
			// Index 0 of getExternalFilesDirs is the primary volume, and index 1 is the first
			// secondary volume, such as an SD card.
			if(paths !=null && paths.length > 1){
				File fileDir = new File(paths[1],"");
				String newPath = fileDir.getAbsolutePath().replace("/Android/data/"+getPackageName()+"/files","");
				if(!newPath.contains(getPackageName())){
					dirList.add("Calculator folder (external sdcard)");
					pathList.add(newPath);
				}
			}
			
			final Dialog dialog = new Dialog(this,R.style.CustomDialogTheme);
			View container = getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
			
			TextView tv = (TextView) container.findViewById(R.id.textView1);
			tv.setTypeface(AppLockUtils.typeface);
			
			ListView lvDirs = (ListView) container.findViewById(R.id.lvDirs);
			FolderListAdapter adapter_dirs = new FolderListAdapter(dirList, pathList, getApplicationContext());
			lvDirs.setAdapter(adapter_dirs);
			lvDirs.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
					dialog.dismiss();
					
					// The tapped row's index picks the matching entry of pathList, since both
					// lists were filled in the same order.
					AppPaths.restorePath = pathList.get(index);
					// adapter is the activity's field, read when the row is tapped, so it reflects
					// the current selection.
					ArrayList<FileItem> selectedItems = adapter.getSelectedItems();
					
					if(selectedItems.size() < 1)
						MessageUtils.showMessage(MainActivity.this, "No items selected to restore");
					else{
						
						if(AppPaths.restorePath == null){
							AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
							
						}
						File file = new File(AppPaths.restorePath);
						if(!file.exists())
							file.mkdirs();
						
						
						new RestoreAllTask(selectedItems).execute();
					}
				}
			});
			
			dialog.setContentView(container);
			dialog.show();
			
			break;
			
		case R.id.rlMove:
			// The selected paths go to the move screen; its OK result arrives in onActivityResult
			// as request 9510.
			ArrayList<String> filePaths = adapter.getSelectedPaths();
			if(filePaths.size() > 0){
				Intent moveIntent = new Intent(getApplicationContext(),MoveFileActivity.class);
				moveIntent.putExtra("filePaths", filePaths);
				startActivityForResult(moveIntent, 9510);
			}
			else
				showToast("Select atleast one item");
			break;
		
		case R.id.rlDelete:
			// The selection is read only when the user confirms, and an empty selection shows a
			// message instead of starting BulkDeleteTask.
			final Dialog confirmDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			View container2 = getLayoutInflater().inflate(R.layout.delete_dialog, null);
			
			TextView title = (TextView) container2.findViewById(R.id.textView1);
			title.setTypeface(AppLockUtils.typeface);
			TextView message = (TextView) container2.findViewById(R.id.tv_dialogText);
			message.setTypeface(AppLockUtils.typeface);
			
			confirmDialog.setContentView(container2);
			
			container2.findViewById(R.id.rlConfirm).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<FileItem> selectedItems = adapter.getSelectedItems();
					confirmDialog.dismiss();
					
					if(selectedItems.size() < 1)
						MessageUtils.showMessage(MainActivity.this, "No items selected to delete");
					else	
						new BulkDeleteTask(selectedItems).execute();
				}
			});
			
			container2.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			
			confirmDialog.show();

			break;
			
		case R.id.rlCalc:
		
			// This activity finishes before the calculator starts, so back from the calculator
			// does not return here.
			finish();
			startActivity(new Intent(instance, CalculatorActivity.class));
			overridePendingTransition(R.anim.shrink_to_middle,R.anim.grow_from_middle);
		
			break;

		case R.id.rlEdit:
		
			// -1 enters selection mode with no item preselected.
			enterSelectionMode(-1);
		
			break;
		
		case R.id.btn_applock:
			AdsManager.showFacebookInterstitial(this, AdsManager.facebookUnitIdOne);
			startActivity(new Intent(instance, ListApplicationActivity.class));
			break;
			
		case R.id.rlInfo:
			HintHelper.showWelcomeDialog(this, prefsEditor);
			break;
		
		
		default:
			break;
		}
		
	}
	
	/**
	 * instance is set before the hint runnables and loadFileList use it. The locker folder is
	 * created if missing before the first scan. currentPath is static, so a new activity reopens
	 * the last folder visited.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		
		instance = MainActivity.this;
		
		adContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);
		AdsManager.showAdMobBanner(this, adContainer,AdsManager.adMobUnitIdPrimary);
		AdsManager.loadAdMobInterstitial(this,AdsManager.adMobUnitIdTertiary);
		
		if (!hasStoragePermissions()) {
			requestStoragePermissions();
		}
		
		backbtn = (ImageView) findViewById(R.id.rlback);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, CalculatorActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
	
		
			viewNightMode = findViewById(R.id.viewNightMode);
			AppLockUtils.setVisibilityByNightMode(viewNightMode);
		
		tvEmpty = (TextView) findViewById(R.id.textView2);
		tvEmpty.setVisibility(View.VISIBLE);
		
		//title bar looks
		TextView tv_appName = (TextView) findViewById(R.id.textView1);
		tv_appName.setTypeface(AppLockUtils.typeface);
		
		TextView tv_addText = (TextView) findViewById(R.id.textView3);
		tv_addText.setTypeface(AppLockUtils.typeface);
		
		
		appUseCount = prefs.getInt("appUse", 0);
		boolean neverShow = prefs.getBoolean("forgetHint", false);
		boolean showForFirstTime = prefs.getBoolean("showHintt", true);
	
		// The forgot-password hint shows on first use, or else on the tenth recorded use unless
		// "forgetHint" is set; both cases wait 1000 ms.
		if(showForFirstTime){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					HintHelper.showForgetPwdHintOptions(instance, prefsEditor);
				}
			}, 1000);
		}else if(!neverShow && appUseCount == 10){
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					HintHelper.showForgetPwdHintOptions(instance, prefsEditor);
				}
			}, 1000);
		}
		
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		GalleryAdapter.inflated = false;
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Screen size is stored in static AppPaths fields for other code to read.
		AppPaths.screenHeight = metrics.heightPixels;
		AppPaths.screenWidth = metrics.widthPixels;
		
		topLayout = (RelativeLayout) findViewById(R.id.topID);
		
		headerLayout = (RelativeLayout) findViewById(R.id.header);
		headerLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		addBtnLayout = (RelativeLayout) findViewById(R.id.rl_addBtn);
		headerEditLayout = (RelativeLayout) findViewById(R.id.header_edit);
		
		Log.d("sure","TMP DIR: "+AppPaths.currentPath);
		
		// Only a null path is replaced here; loadFileList also replaces paths shorter than 5
		// characters.
		if(AppPaths.currentPath == null)
			AppPaths.currentPath = getFilesDir() + "/"+lockerFolderName;

		File directory = new File(AppPaths.currentPath);
		if(!directory.exists())
			directory.mkdirs();
		
		addBtn = (ImageButton) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);
		
		gridStyleBtn = (FrameLayout) findViewById(R.id.grid_style);
		gridStyleBtn.setOnClickListener(MainActivity.this);
		listStyleBtn = (FrameLayout) findViewById(R.id.list_style);
		listStyleBtn.setOnClickListener(MainActivity.this);
		
		findViewById(R.id.rlCalc).setOnClickListener(this);
		findViewById(R.id.rlSetting).setOnClickListener(this);
		
		findViewById(R.id.rlEdit).setOnClickListener(this);
		findViewById(R.id.rlCancel).setOnClickListener(this);
		findViewById(R.id.rlRestore).setOnClickListener(this);
		findViewById(R.id.rlMove).setOnClickListener(this);
		findViewById(R.id.rlDelete).setOnClickListener(this);
		findViewById(R.id.rlInfo).setOnClickListener(this);
		
		btnApplock = (ImageView) findViewById(R.id.btn_applock);
		btnApplock.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listView1);
		// The list view gets its long-click listener only when loadFileList sets up list mode,
		// while the grid view gets both listeners here.
		listView.setOnItemClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		
		// The toggle shows the button for the mode that is not active.
		if(gridMode){
			listStyleBtn.setVisibility(View.VISIBLE);
			gridStyleBtn.setVisibility(View.GONE);
		}else{
			gridStyleBtn.setVisibility(View.VISIBLE);
			listStyleBtn.setVisibility(View.GONE);
		}
		
		loadFileList();
		
	}

	
	@Override
	protected void onDestroy() {
		// The use count read in onCreate is stored plus one when the activity is destroyed.
		if(prefsEditor != null){ prefsEditor.putInt("appUse", appUseCount+1); prefsEditor.commit();}
		
		if(AdsManager.facebookInterstitial != null){
			AdsManager.facebookInterstitial.destroy();
		}

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onDestroy();
	}
	
	/**
	 * Deletes each selected file or folder tree, advancing the bar by one per item. At the end it
	 * removes the items, leaves selection mode and refreshes the view.
	 */
	class BulkDeleteTask extends AsyncTask<Void,Integer,Void>{
		ArrayList<FileItem> items;
		ProgressDialog pd;
		
		public BulkDeleteTask(ArrayList<FileItem> items){
			this.items = items;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int count = 0;
			// The items leave the shown list in onPostExecute, on the UI thread. The count feeds
			// the progress bar, whose maximum is the number of selected items.
			for (FileItem item : items) {
				File file = new File(item.path);
				if(file.isDirectory()){
					deleteRecursively(file);
					file.delete();
				}else
					file.delete();
				
				count++;
				publishProgress(count);
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			pd.setProgress(values[0]);
			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try{
				if(pd != null && pd.isShowing())
					pd.dismiss();
			}catch(Exception e){}
			
			// The items are removed before exitSelectionMode, which clears the adapter's selection
			// and redraws the view without them.
			fileItems.removeAll(items);
			exitSelectionMode();
			adapter.notifyDataSetChanged();
			updateEmptyView();
			
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			pd=new ProgressDialog(MainActivity.this);
				pd.setTitle("Please wait...");
				pd.setMessage("It takes a while, depending on file size");
				pd.setCancelable(false);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
			pd.show();
			// The maximum equals the item count, so the progress values 1 to N fill the bar.
			pd.setMax(items.size());
			
			super.onPreExecute();
		}
			
	}

	/**
	 * index points into fileItems, which the adapter shows in the same order. Files open a viewer
	 * by type, and folders become the current path and are scanned. Any exception is swallowed, so
	 * a failed tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
		
		try {
			FileItem item = fileItems.get(index);
			if (item.isFile) {
				selectedIndex = index;
				// The note viewer uses request 423 so that an OK result triggers a reload. The
				// image viewer gets only the item's name, and the video viewer gets the full path.
				if (item.type==AppPaths.TEXT_TYPE) {
					Intent noteIntent = new Intent(getApplicationContext(),ViewNoteActivity.class);
					noteIntent.putExtra("filePath", item.path);
					startActivityForResult(noteIntent, 423);
				} else if(item.type==AppPaths.IMAGE_TYPE){
					Intent imgIntent = new Intent(getApplicationContext(),ViewImageActivity.class);
					imgIntent.putExtra("name", item.name);
					startActivity(imgIntent);
				} else if(item.type==AppPaths.VIDEO_TYPE){
					Intent videoIntent = new Intent(getApplicationContext(), VideoViewNEWActivity.class);
					videoIntent.putExtra("videoPath", item.path);
					startActivity(videoIntent);
				}

			} else {
				// The list is emptied and redrawn first, so the old folder's items vanish while
				// the scan runs.
				GalleryAdapter.inflated = false;
				
				fileItems.clear();
				adapter.notifyDataSetChanged();
				AppPaths.currentPath = item.path;
				
				    this.navigatingUp = false;
					animateChange = true;
					loadFileList();
			}
		} catch (Exception e) {
			
		}
	}

	
	/**
	 * Enters selection mode with the pressed item already checked; returning true consumes the
	 * press so that no click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index,long arg3) {

		this.enterSelectionMode(index);
		return true;
	}
	
	/**
	 * One second after the pause, a Timer thread checks the state. A ringing phone or another
	 * package in the foreground finishes the activity. A screen that is off also finishes it and
	 * starts the calculator. Exceptions on that thread are ignored.
	 */
	@Override
	protected void onPause() {
		if (tm != null) {
			final Timer time = new Timer();
			time.schedule(new TimerTask() {
				@Override
				public void run() {
					time.cancel(); // one run only: its thread ends with it
                    try {

                        if (AppLockUtils.isPhoneRinging(tm)) {
                            finish();
                        } else {
                            String runningActivity = AppLockUtils.getCurrentPackage(getApplicationContext());
                            if (!runningActivity.equals(getPackageName()))
                                finish();
                        }

                        if (!AppLockUtils.isScreenOn(pm)) {
                            finish();

                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                        }
                    } catch (Exception e) {}
				}
			}, 1000);
		}
		super.onPause();
	}
	
	
	/**
	 * The banner container is hidden when "hideAd" is true, which is also the default when the key
	 * is missing. prefs is reloaded here if it is null.
	 */
	@Override
	protected void onResume() {
		if(viewNightMode != null)
			AppLockUtils.setVisibilityByNightMode(viewNightMode);
		
		if(prefs == null){
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		
		boolean hideAd = prefs.getBoolean("hideAd", true);
		
		if(hideAd && adContainer != null)
			adContainer.setVisibility(View.GONE);

		super.onResume();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
