package jp.obnotia.vamp.player;

import java.util.Map;

/**
 * 動画広告の再生に関するイベントを受信するリスナー類です。
 * このインターフェースを実装するクラスのインスタンスを VAMPPlayer クラスで登録することで
 * 動画広告の再生イベントを受信できるようになります。<br>
 * また、Map&lt;String, String&gt; 型の引数は全てのメソッドで共通し、動画広告に関する情報が
 * key-value セットの Map 型で渡されます。
 */
public interface VAMPPlayerListener {

    /**
     * 広告詳細画面、または広告の再生が終了すると呼び出されます。<br>
     * 広告の終了時に独自のハンドルをする場合は、このメソッドを実装してください。
     */
    void onClose(Map<String, String> result, boolean skipped);

    /**
     * 動画広告の再生が完了すると呼び出されます。<br>
     * 広告を再生した際に、動画終了後に独自のハンドルをする場合にこのメソッドを実装します。
     */
    void onComplete(Map<String, String> result);

    /**
     * 動画広告のリクエストに失敗すると呼び出されます。<br>
     * リクエスト・解析・再生時のエラーの際に呼び出されます。
     */
    void onFail(Map<String, String> result, VAMPPlayerError err);

    /**
     * 動画広告の再生が開始すると呼び出されます。<br>
     * 広告を再生した際に、動画再生開始時に独自のハンドルをする場合にこのメソッドを実装します。
     */
    void onPlay(Map<String, String> result);

    /**
     * VAST等の動画広告のリクエストが成功すると呼び出されます。<br>
     * このタイミングは VAST のダウンロードが完了し、動画広告としての再生準備が完了したタイミングです。<br>
     */
    void onReceive(Map<String, String> result);

    /**
     * 動画再生中に各再生ポイントでビーコンを送信する際に呼び出されます。<br>
     */
    void onSendBeacon(String event, Map<String, String> result);

    /**
     * 動画広告の終了時に表示するエンドカードの制御<br>
     */
    EndCard onShowEndCard(Map<String, String> result);
}
