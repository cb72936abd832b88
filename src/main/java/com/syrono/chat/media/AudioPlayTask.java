package com.syrono.chat.media;

/**
 * 语音播放任务。MyApplication只保存当前的任务，别处尚未创建它。
 */
public class AudioPlayTask {
}
