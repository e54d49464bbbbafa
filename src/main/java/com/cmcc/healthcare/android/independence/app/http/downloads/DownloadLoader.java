/*
 * Keeps one process-wide download queue, rebuilt from a SQLite helper held by AppContext, plus a
 * list of finished-download rows. Each item carries a State flag, and waitForDownload is the
 * scheduler: it counts items flagged downloading and starts waiting items in list order until
 * TASK_NUM run. Pause, resume, join, finish and the polling thread change flags or the list first,
 * then call waitForDownload so a freed slot is refilled.
 */
package com.cmcc.healthcare.android.independence.app.http.downloads;

import android.content.Context;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.db.Sql_Lite;
import com.cmcc.healthcare.android.independence.app.entity.AppEntityList;

import java.util.ArrayList;

public class DownloadLoader {
	static Context mContext;
	private static DownloadLoader instance = null;
	/**
	 * Static and replaced wholesale by startListen, getDownloadedQ and the setters, so a list
	 * reference handed out earlier can go stale.
	 */
	private static ArrayList<DownloadFileQueueItem> downloadQueue = null;
	 private	static   ArrayList<String[]> downloadedQ=null;
	private int downloadingTaskNum=0;
	private final int TASK_NUM = 2;
	private Sql_Lite  sql_lite;
	
	private DownloadLoader(Context context) {
		mContext = context;
		downloadQueue = new ArrayList<DownloadFileQueueItem>();
		downloadedQ = new ArrayList<String[]>();
		sql_lite=((AppContext)mContext.getApplicationContext()).getSql_lite();
	}

	/**
	 * Only the first caller's context is kept.
	 */
	public static DownloadLoader getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadLoader(context);
		}
		return instance;
	}

	/**
	 * Waiting database rows come back flagged pause_download, so the closing waitForDownload
	 * starts none of them until they are resumed or rejoined.
	 */
	public void startListen() {
		downloadQueue.clear();
		downloadedQ.clear();
		  downloadedQ=sql_lite.get_done_record();
		ArrayList<String[]> db_record_soft=sql_lite.select_all_waitfordownload();
		for(int i=0;i<db_record_soft.size();i++)
		{
			// Row column 0 must parse as an int file id, or Integer.parseInt throws
			// NumberFormatException; columns 2 (name) and 4 (url) go to DownloadFile as given.
			DownloadFileQueueItem temp_=new DownloadFileQueueItem(new DownloadFile(Integer.parseInt(db_record_soft.get(i)[0]),db_record_soft.get(i)[2],	db_record_soft.get(i)[4],mContext));
			temp_.set_flag(State.pause_download);
			downloadQueue.add(temp_);
		}
		waitForDownload();
	}
	
	/**
	 * Deletes the database record, then the first queue item with that numeric id and the first
	 * done row whose column 1 equals it. Breaking right after each remove stops the for-each
	 * before its iterator sees the changed list.
	 */
	public void deleteDownloadedQ(String id) {
		      sql_lite.deleteByFileId(id);
	     	for (DownloadFileQueueItem temp : downloadQueue) {
				// A non-numeric id throws NumberFormatException here, after the database delete
				// has run.
				if (temp.get_fileid() == Integer.valueOf(id)) {
					downloadQueue.remove(temp);
					break;
				}
			}
	     	for (String[] temp : downloadedQ) {
				if (temp[1].equals(id)) {
					downloadedQ.remove(temp);
					break;
				}
			}
	}
	
	
	/**
	 * Updates the record's done status instead of deleting it, and leaves downloadQueue alone.
	 */
	public void deleteDownloadedQ2(String id) {
		sql_lite.updateDoneStatus2(Integer.valueOf(id));
     	for (String[] temp : downloadedQ) {
			if (temp[1].equals(id)) {
				downloadedQ.remove(temp);
				break;
			}

		}
	}

	public int getDownloadingTaskNum() {
		downloadingTaskNum=0;
		for (DownloadFileQueueItem temp : downloadQueue) {
			if (temp.get_flag() == State.downloading)
			{
				downloadingTaskNum++;
			}
		}
		return downloadingTaskNum;

	}


	public void clearQueue() {
		downloadQueue.clear();
		downloadedQ.clear();
	}

	public ArrayList<DownloadFileQueueItem> getDownloadQueue() {
		return downloadQueue;
	}

	public void setDownloadQueue(ArrayList<DownloadFileQueueItem> downloadQueue) {
		DownloadLoader.downloadQueue = downloadQueue;
	}
	
	public boolean isInQueueByFileId(int fileId) {
		// 确认文件是否在下载队列中
		boolean flag = false;
		for (DownloadFileQueueItem temp : downloadQueue) {
			if (temp.get_fileid() == fileId) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public boolean isInQueueByFileName(String fileName) {
		// 确认文件是否在下载队列中
		boolean flag = false;
		for (DownloadFileQueueItem temp : downloadQueue) {
			if (temp.get_filename().equals(fileName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public DownloadFileQueueItem getDownloadFileQueueItem(int fileId) {
		// 查找下载队列中的文件
		DownloadFileQueueItem downloadFileQueueItem = null;
		for (DownloadFileQueueItem temp : downloadQueue) {
			if (temp.get_fileid() == fileId) {
				downloadFileQueueItem = temp;
				break;
			}
		}
		return downloadFileQueueItem;

	}

	
	public void updateDoneStatus(int fileId) {
		sql_lite.updateDoneStatus(fileId);
	}
	
	/**
	 * Only the first item with that name is paused; the scheduler call lets a waiting item take
	 * its slot.
	 */
	public void downloadPause(String fileName)
	{
		for (DownloadFileQueueItem temp : downloadQueue) {
			if (temp.get_filename().equals(fileName)) {
				temp.set_flag(State.pause_download);
				temp.stop();
				break;
			}
		}
		waitForDownload();
	}
	
	/**
	 * Only marks the item waiting; it starts once waitForDownload finds a free slot.
	 */
	public void downloadResume(String fileName)
	{
		for (DownloadFileQueueItem temp : downloadQueue) {
			if (temp.get_filename().equals(fileName)) {
				temp.set_flag(State.wait_for_download);
			break;
			}

		}
		waitForDownload();
	}

	/**
	 * 加入下载队列
	 */
	public void joinQueue(DownloadFile downloadFile) {
		// An item already queued under the same id is reflagged waiting rather than added twice;
		// otherwise a new item goes to the end.
		boolean isInQueue = true;
		if (downloadFile != null) {

			isInQueue = isInQueueByFileId(downloadFile.get_fileid());
		}
		DownloadFileQueueItem temp = null;
		if (isInQueue) {
			for ( DownloadFileQueueItem temp_ : downloadQueue) {
				if (temp_.get_fileid() == downloadFile.get_fileid()) {
					temp = temp_;
					temp.set_flag(State.wait_for_download);
					break;
				}
			}
		} else {

			temp = new DownloadFileQueueItem(downloadFile);
			temp.set_flag(State.wait_for_download);
			downloadQueue.add(temp);

		}
		if (temp != null) {
			waitForDownload();
		}
	}

	public void delete(int x) {
		downloadQueue.remove(x);
	}

	public void delete(DownloadFileQueueItem item) {
		downloadQueue.remove(item);
	}

	/**
	 * Removes the item only if it is flagged done_download and has this id.
	 */
	public void downloadFinish(int fileId) {

		for (DownloadFileQueueItem temp : downloadQueue) {

			if (temp.get_flag() == State.done_download) {
				if (temp.get_fileid()==fileId) {
					AppContext app = (AppContext) mContext.getApplicationContext();

					AppEntityList.getInstance(mContext).setDownloaded(fileId);
					delete(temp);
				
					break;
				}
			}
		}
		waitForDownload();
	}

	/**
	 * Example: flags [downloading, waiting, waiting, paused] count 1; the first waiting item
	 * starts, the count reaches 2, and the loop breaks at the second, which stays queued.
	 */
	public void waitForDownload() {
		//wait_for_download状态，获取空闲点开始下载
		downloadingTaskNum=getDownloadingTaskNum();
		for (DownloadFileQueueItem temp : downloadQueue) {
			if(temp!=null)
			{
			if (temp.get_flag() == State.wait_for_download) {
				if (downloadingTaskNum < TASK_NUM) {
					temp.set_flag(State.downloading); // to DownLoading
					temp.start();
					downloadingTaskNum++;
				} else {
					break;
				}
			}
			}
		}

	}

	void downloadException(DownloadFileQueueItem temp) {

		if (temp.get_flag() == State.down_exception) {
			delete(temp);
		}

	}



	/**
	 * Polls about every 500 ms, rerunning the scheduler and dropping items flagged down_exception.
	 * stopListen only clears the loop flag, so the current pass and sleep finish first.
	 */
	class ListenDownloadQueue extends Thread {
		private boolean flag_run = true;

		public void run() {
			while (flag_run) {
				for (DownloadFileQueueItem temp : downloadQueue) {
					if (temp != null) {
						waitForDownload();
						downloadException(temp);
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			}
		}

		public void stopListen() {
			this.flag_run = false;
		}

	}

	  
	   /**
	    * Reloads from the database on each call.
	    */
	   public ArrayList<String[]> getDownloadedQ() {
		   downloadedQ.clear();
		   downloadedQ=sql_lite.get_done_record();
	    	return downloadedQ;
		}

		public void setDownloadedQ(ArrayList<String[]> downloadedQ) {
			DownloadLoader.downloadedQ = downloadedQ;
		}
}
