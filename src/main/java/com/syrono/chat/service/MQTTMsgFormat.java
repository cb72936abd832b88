/*
 * Converts chat messages to and from one byte layout: a 2-byte big-endian length, the serialized
 * Msg, then an optional attachment. getMQTTMsg serializes text and location messages alone, and
 * adds thumbnail bytes for pictures and videos or the file bytes for voice. parseMQTTMsg reads the
 * length prefix, rebuilds the Msg, and for attachment types takes the remaining bytes and saves
 * them to the image cache or the audio path under a newly created key. Both directions depend on
 * intToTwoBytes and twoBytesToInt using the same byte order.
 */
package com.syrono.chat.service;

import android.util.Log;

import com.syrono.chat.cache.ImageCache;
import com.syrono.chat.common.FileUtil;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.Msg;
import com.syrono.chat.service.MsgManager.MsgType;

/**
 * 负责MQTT消息的格式化 APP-MQTT MQTT-APP
 */
public class MQTTMsgFormat {

	/**
	 * APP->MQTT 消息处理
	 * 
	 * @param msg 待打包的消息
	 * @return 打包后的字节数组，未知类型返回null
	 */
	public static byte[] getMQTTMsg(Msg msg) {
		// Stays null for any type not matched below, so callers get null for unsupported messages.
		byte[] packetByte = null;
        if(msg.getMsgType()==MsgType.MSG_TYPE_TEXT){
        	byte[] arr_bp = Msg.ParseMsgToBytes(msg);
     		packetByte = joinMQTTBytes(arr_bp);
        }else if(msg.getMsgType()==MsgType.MSG_TYPE_PICTURE){
        	byte[] bit = ImageCache.getInstance().getBitmapBytes(SystemUtil.getImgThumbnailDir(), msg.getKey());
     		// The passed message is changed: its content is emptied before serializing, so for a
     		// picture only the thumbnail bytes carry the image.
     		msg.setContent("");
     		byte[] arr_image = Msg.ParseMsgToBytes(msg);
     		packetByte = joinMQTTBytes(arr_image, bit);
        }else if(msg.getMsgType()==MsgType.MSG_TYPE_VOICE){
        	byte[] r_byte=FileUtil.getBytesFromFile(msg.getAudioPath());
        	byte[] arr_audio = Msg.ParseMsgToBytes(msg);
     	 	packetByte = joinMQTTBytes(arr_audio, r_byte);
        }else if(msg.getMsgType()==MsgType.MSG_TYPE_VIDEO){
        	byte[] bit = ImageCache.getInstance().getBitmapBytes(SystemUtil.getVideoThumbDir(), msg.getKey());
     		byte[] arr_video = Msg.ParseMsgToBytes(msg);
     		packetByte = joinMQTTBytes(arr_video, bit);// 将视频缩略图传过去
        }else if(msg.getMsgType()==MsgType.MSG_TYPE_LOCATION){
             byte[] arr_other = Msg.ParseMsgToBytes(msg);
        	 packetByte = joinMQTTBytes(arr_other);
        }
		return packetByte; 
	}

	/**
	 * 将MQTT消息结构重新排布拼接
	 * @param msgStructurebyre 消息文本内容
	 * @param msgbyre 消息附属内容（Bitmap或语音数据）
	 * @return 拼接后的字节数组
	 */
	private static byte[] joinMQTTBytes(byte[] msgStructurebyre, byte[] msgbyre) {
		  // 消息结构长度（short类型），2个字节
		  byte[] intToTwoByte = intToTwoBytes(msgStructurebyre.length);

		  // Layout is [length high][length low][structure][attachment]; e.g. a 300-byte structure
		  // plus a 1000-byte thumbnail gives 1302 bytes starting 0x01 0x2C.
		  byte[] bytes = new byte[intToTwoByte.length + msgStructurebyre.length +msgbyre.length];

		  // 将前一个消息结构长度充入字节数组
		  System.arraycopy(intToTwoByte, 0, bytes, 0, intToTwoByte.length);

		  // 将消息内容放入字节数组
		  System.arraycopy(msgStructurebyre, 0, bytes, intToTwoByte.length,msgStructurebyre.length);
		  
		  // 目的，图像byte数组放在文本的byte数组后面
		  System.arraycopy(msgbyre, 0, bytes,intToTwoByte.length + msgStructurebyre.length,msgbyre.length);

		  return bytes;
	}
	
	/**
	 * 将MQTT消息结构重新排布拼接
	 * @param msgStructurebyre 消息文本内容
	 * @return 拼接后的字节数组
	 */
	private static byte[] joinMQTTBytes(byte[] msgStructurebyre) {
		  // 消息结构长度（short类型），2个字节
		  byte[] intToTwoByte = intToTwoBytes(msgStructurebyre.length);

		  byte[] bytes = new byte[intToTwoByte.length + msgStructurebyre.length];

		  // 将前一个消息结构长度充入字节数组
		  System.arraycopy(intToTwoByte, 0, bytes, 0, intToTwoByte.length);

		  // 将消息内容放入字节数组
		  System.arraycopy(msgStructurebyre, 0, bytes, intToTwoByte.length,msgStructurebyre.length);
		  
		  return bytes;
	}

	
   /**
    *  将byte格式的MQTT消息内容解包
    * @param msgbyre 待解的字节数组
    * @return 解析后的Msg
    */
	public static Msg parseMQTTMsg(byte[] msgbyre) {
			// 消息内容长度
			byte[] sl = new byte[2];
			sl[0] = msgbyre[0];
			sl[1] = msgbyre[1];

			// 消息内容
			byte[] msgsbyre = new byte[twoBytesToInt(sl)];
			// The prefix gives 0 to 65535 structure bytes starting at offset 2; any bytes after
			// them are the attachment.
			System.arraycopy(msgbyre, 2, msgsbyre, 0, msgsbyre.length);
			Msg msg = Msg.parseBytesToMsg(msgsbyre);
			Log.i("msg","type"+msg.getMsgType());
			// Type 10 is only logged and the message is returned without reading any attachment.
			if (msg.getMsgType() == 10) {
				Log.e("join", "xinxi fanhui "+msg.toString());
			}else if (msg.getMsgType()==MsgType.MSG_TYPE_TEXT||msg.getMsgType()==MsgType.MSG_TYPE_PRIVACY||msg.getMsgType()==MsgType.MSG_TYPE_LOCATION||msg.getMsgType()==MsgType.MSG_TYPE_ACTIVITY||msg.getMsgType()==MsgType.MSG_TYPE_HERRTBEAT) {
				Log.i("msg", "jiexi zhong ++"+ Msg.ParseMsgToStr(msg));
				
			}else {
				// 截取byte数组中非文本消息内容的部分
				byte[] datamsg = new byte[msgbyre.length - sl.length - msgsbyre.length];
				if (datamsg.length == 0) {
					return null;
				}
				System.arraycopy(msgbyre, sl.length + msgsbyre.length, datamsg, 0, datamsg.length);
				// Replaces the received key with a fresh unique name, under which the image cache
				// stores the bytes.
				msg.setKey(SystemUtil.createFileNameUnique());
				// Without working external storage the attachment is dropped, but the message is
				// still returned.
				if (SystemUtil.isExternalStorageWork()) {
					if (msg.getMsgType() == MsgType.MSG_TYPE_PICTURE) {
						ImageCache.getInstance().cacheBitmap(SystemUtil.getImgThumbnailDir(), msg.getKey(),
								datamsg, false);
					} else if (msg.getMsgType() == MsgType.MSG_TYPE_VOICE) {
						// Voice bytes go to the audio path carried inside the received message.
						FileUtil.writeBytesToFile(msg.getAudioPath(), datamsg);
					} else if (msg.getMsgType() == MsgType.MSG_TYPE_VIDEO) {
						System.out.println("MQTTMsgFormat.parseMQTTMsg().MSG_TYPE_VIDEO");
						ImageCache.getInstance().cacheBitmap(SystemUtil.getVideoThumbDir(), msg.getKey(),
								datamsg, true);
					}
				}
			}
			return msg;
	}

	/**
	 * 将消息长度按short截取后转换为byte[]数组（高位在前）
	 * @param n 消息长度
	 * @return byte[]数组
	 */
	private static byte[] intToTwoBytes(int n) {
	  byte[] b = new byte[2];

	  // The cast keeps only the low 16 bits, so lengths above 65535 wrap: 70000 becomes 0x11 0x70,
	  // which reads back as 4464.
	  short s=(short)n;
	  // Shift binds tighter than &, so this is (s >> 8) & 0xff; e.g. 300 gives 0x01 and 0x2C.
	  b[0] = (byte) (s >> 8&0xff);
	  b[1] = (byte) (s & 0xff);

	  return b;
	}

	private static int twoBytesToInt(byte[] b) {
        int iNum = 0;
        // Masking with 0xff stops sign extension, keeping the result in 0..65535; e.g. 0x80 0x00
        // reads as 32768, not a negative number.
        iNum = b[0] & 0xff;
        iNum = iNum << 8;
        iNum += b[1] & 0xff;
        return iNum;
    }
}
