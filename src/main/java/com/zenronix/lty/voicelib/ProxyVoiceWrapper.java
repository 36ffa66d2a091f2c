package com.zenronix.lty.voicelib;

import android.content.Context;
import android.os.Bundle;

/**
 * Speech synthesis behind a listener-based contract; results of startSpeaking and creation arrive
 * through the callbacks rather than return values alone.
 */
public interface ProxyVoiceWrapper {

	/**
	 * @Title: createSynthesizer
	 * @Description: 创建语音合成对象
	 * @param @param context 上下文
	 * @param @param listener 监听器
	 * @return void 返回类型
	 * @throws
	 */
	void createSynthesizer(Context context, ProxyInitListener listener);

	/**
	 * @Title: isSpeaking
	 * @Description: 是否正在合成读的过程中
	 * @param @return
	 * @return boolean true:合成读中  false：合成闲置中
	 * @throws
	 */
	boolean isSpeaking();

	/**
	 * @Title: startSpeaking
	 * @Description: 开始合成讲话
	 * @param @param text 要说的语言
	 * @param @param listener 监听器
	 * @return int
	 * @throws
	 */
	int startSpeaking(String text, ProxySynthesizerListener listener);

	/**
	 * @Title: stopSpeaking
	 * @Description: 停止讲话
	 * @return void 返回类型
	 * @throws
	 */
	void stopSpeaking();

	/**
	 * @Title: destroy
	 * @Description: 销毁对象，释放资源
	 * @return void 返回类型
	 * @throws
	 */
	void destroy();

	/**
	 * Receives the status code from createSynthesizer; callers should wait for it before calling
	 * startSpeaking.
	 */
	interface ProxyInitListener {
		/**
		 * @Title: onInit
		 * @Description: 初始化合成对象时的状态回调
		 * @param @param code
		 * @return void 返回类型
		 * @throws
		 */
		void onInit(int code);
	}

	/**
	 * Callbacks for one startSpeaking call; onCompleted ends the sequence, with a null error on
	 * success and a non-null one on failure.
	 */
	interface ProxySynthesizerListener {
		/**
		 * @Title: onSpeakBegin
		 * @Description: 合成播放开始回调函数
		 * @return void 返回类型
		 * @throws
		 */
		void onSpeakBegin();

		/**
		 * @Title: onSpeakProgress
		 * @Description: 合成播放进度回调函数
		 * @param @param percent
		 * @param @param beginPos
		 * @param @param endPos
		 * @return void 返回类型
		 * @throws
		 */
		void onSpeakProgress(int percent, int beginPos, int endPos);

		/**
		 * @Title: onSpeakPaused
		 * @Description: 合成播放暂停回调函数
		 * @return void 返回类型
		 * @throws
		 */
		void onSpeakPaused();

		/**
		 * @Title: onSpeakResumed
		 * @Description: 合成播放开始恢复回调函数
		 * @return void 返回类型
		 * @throws
		 */
		void onSpeakResumed();

		/**
		 * @Title: onBufferProgress
		 * @Description: 合成缓冲进度回调函数
		 * @param @param percent
		 * @param @param beginPos
		 * @param @param endPos
		 * @param @param info
		 * @return void 返回类型
		 * @throws
		 */
		void onBufferProgress(int percent, int beginPos, int endPos, String info);

		/**
		 * @Title: onCompleted
		 * @Description: 合成完毕回调函数参数，当合成完毕后会调用，如果合成失败，error将返回错误信息
		 * @param @param error
		 * @return void 返回类型
		 * @throws
		 */
		void onCompleted(Throwable error);

		/**
		 * @Title: onEvent
		 * @Description: 合成回调事件
		 * @param @param eventType
		 * @param @param arg1
		 * @param @param arg2
		 * @param @param bundle
		 * @return void 返回类型
		 * @throws
		 */
		void onEvent(int eventType, int arg1, int arg2, Bundle bundle);
	}

}
