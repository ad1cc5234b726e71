/*
 * Stores scheduled local notifications in a private preferences file and hands them to IgawLiveOps
 * for delivery. Each label owns a message key and a time key, and a label set lists every label in
 * use. setLocalPush saves and schedules, resetLocalPush removes and cancels, and setupAllLocalPush
 * reschedules the saved entries at app start. Each notification's ID is the sum of its label's
 * bytes, recomputed the same way in all three methods, so cancel finds what set scheduled.
 */
package jp.co.welrovan.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.liveops.IgawLiveOps;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Localプッシュ通知の設定と取消を行うAPI
 */
public class LocalPushManager {
	
	/**
	 * Name of the preferences file. The two key prefixes below are completed by appending the
	 * label, e.g. "local_push_time_" + "daily".
	 */
	public final static String PREF_LOCAL_PUSH = "local_push";
	public final static String KEY_LOCAL_PUSH_LABEL_SET = "local_push_label_set";
	public final static String KEY_LOCAL_PUSH_MESSAGE = "local_push_message_";
	public final static String KEY_LOCAL_PUSH_TIME = "local_push_time_";
	
	/**
	 * Lazily created singleton. It keeps the Context passed on the first getInstance call, and
	 * later contexts are ignored.
	 */
	private static LocalPushManager instance = null;
	private SharedPreferences pref = null;
	private LocalPushManager(Context context){
		pref = context.getSharedPreferences(PREF_LOCAL_PUSH, Context.MODE_PRIVATE);
		_context = context;
	}
	private  Context _context;
	public static LocalPushManager getInstance(Context context){
		if(instance == null){
			instance = new LocalPushManager(context);
		}
		return instance;
	}

	/**
	 * LocalPushを登録する
	 * 
	 * @param label ラベル
	 * @param text プッシュ通知文章
	 * @param timeStamp UNIX時間（ms単位）
	 */
	@SuppressWarnings("deprecation")
	public void setLocalPush(String label, String text, long timeStamp){

		// 設定を保存
		Set<String> labels = new HashSet<String>();
		// The preferences set is copied before it is changed, because a set returned by
		// getStringSet must not be modified in place.
		labels = new HashSet<String>(pref.getStringSet(KEY_LOCAL_PUSH_LABEL_SET, labels));
		if(!labels.contains(label))
			labels.add(label);

		// All three values go in one synchronous commit, so the label set never names a label
		// whose time or message was not written.
		pref.edit()
			.putLong(KEY_LOCAL_PUSH_TIME + label, timeStamp)
			.putString(KEY_LOCAL_PUSH_MESSAGE + label, text)
			.putStringSet(KEY_LOCAL_PUSH_LABEL_SET, labels)
			.commit();

		// 設定をScheduleする
		long remainTime = timeStamp - new Date().getTime();
		// A time already past is clamped to zero, so the notification is scheduled for immediate
		// delivery. IgawLiveOps gets the delay in whole seconds.
		if(remainTime < 0) remainTime = 0;
    // Example: label "ab" encodes to bytes 97 and 98, giving code 195. Bytes above 0x7F are
    // negative in Java, so non-ASCII labels can give smaller or negative codes.
    byte[] bytes = label.getBytes();
    int code_int = 0;
    for(int lp = 0; lp < bytes.length; lp++) {
      code_int += bytes[lp];
    }
		IgawLiveOps.setNormalClientPushEvent(_context, remainTime / 1000, text, code_int, false);
	}
	

	
	/**
	 * LocalPushを解除する。
	 * 
	 * @param label ラベル
	 */
	public void resetLocalPush(String label){

		// データ消去
		resetData(label);
		
		// 予約済みのPushを取り消す
    byte[] bytes = label.getBytes();
    int code_int = 0;
    for(int lp = 0; lp < bytes.length; lp++) {
      code_int = code_int + bytes[lp];
    }
		// The same byte sum as in setLocalPush is used, so this cancels the event scheduled for
		// this label.
		IgawLiveOps.cancelClientPushEvent(_context,code_int);
		

	}
	/**
	 * Push通知に関するデータ削除
	 * @param label ラベル
	 */
	public void resetData(String label){
		// 設定を消す
		Set<String> labels = new HashSet<String>();
		// Removing from a copy has the same reason as in setLocalPush. A label that is not present
		// leaves the set unchanged.
		labels = new HashSet<String>(pref.getStringSet(KEY_LOCAL_PUSH_LABEL_SET, labels));
		if(labels.contains(label))
			labels.remove(label);

		// The time is reset to -1, the same default getTime returns for a missing key. A null
		// string removes the message key.
		pref.edit()
			.putLong(KEY_LOCAL_PUSH_TIME + label, -1)
			.putString(KEY_LOCAL_PUSH_MESSAGE + label, null)
			.putStringSet(KEY_LOCAL_PUSH_LABEL_SET, labels)
			.commit();
		
	}
	/**
	 * アプリ起動時にすべてのPushを設定しなおす
	 * 送信予定時間を過ぎているものは自動削除
	 */
	public void setupAllLocalPush(){
		// Entries whose time has passed are deleted rather than fired. Future entries are
		// scheduled again with a freshly computed delay, so this is meant to run once at app
		// start.
		String[] labels = getLabels();
		for(String label : labels){
			long timeStamp = getTime(label);
			String text = getMessage(label);
			// An entry with no saved time reads as -1, which is always in the past, so it is
			// removed here.
			if(timeStamp < new Date().getTime()){
				// 時間を過ぎたPushの消去
				resetData(label);
				continue;
			}
			
			long remainTime = timeStamp - new Date().getTime();
			if(remainTime < 0) remainTime = 0;
      byte[] bytes = label.getBytes();
      int code_int = 0;
      for(int lp = 0; lp < bytes.length; lp++) {
        code_int = code_int + bytes[lp];
      }
			IgawLiveOps.setNormalClientPushEvent(_context, remainTime / 1000, text, code_int, false);
		}
	}
	/**
	 * 設定されたPush通知ラベルを取得する
	 * 
	 * @return ラベル一覧
	 */
	public String[] getLabels(){
		// If the set was never saved, the empty default is returned, giving an empty array.
		Set<String> labels = new HashSet<String>();
		Set<String> labels_test = pref.getStringSet(KEY_LOCAL_PUSH_LABEL_SET, labels);
		String[] label_list = new String[labels_test.size()];
		labels_test.toArray(label_list);
		return label_list; 
	}
	
	/**
	 * ラベルに紐づくプッシュ文章を取得する
	 * 
	 * @param label ラベル名
	 * @return Pushメッセージ
	 */
	public String getMessage(String label){
		return pref.getString(KEY_LOCAL_PUSH_MESSAGE + label, null);
	}
	
	/**
	 * ラベルに紐づくプッシュ送信時刻を取得する
	 * 
	 * @param label ラベル名
	 * @return　 送信時刻（ms単位）
	 */
	public long getTime(String label){
		return pref.getLong(KEY_LOCAL_PUSH_TIME + label, -1);
	}
}
