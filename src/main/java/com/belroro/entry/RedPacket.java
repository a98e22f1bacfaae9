/*
 * Models a red packet as a serializable record with an id, a face value, begin and end times held
 * as strings, a title, a description and an int state. The four public constants give the state
 * codes 0 to 3. The class only stores state; it never derives it from the times or checks it
 * against those codes.
 */
package com.belroro.entry;

import java.io.Serializable;

/**
 * 红包
 *
 */
public class RedPacket implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 红包id
	 */
	private int red_packet_id;
	/**
	 * 红包面值
	 */
	private int red_packet_size;
	/**
	 * 开始时间
	 */
	private String begin_time;
	/**
	 * 截止时间
	 */
	private String end_time;
	/**
	 * 红包副标题
	 */
	private String red_packet_title;
	/**
	 * 红包描述
	 */
	private String red_packet_desc;
	/**
	 * 红包状态
	 */
	public final static int NOT_RECIVER = 0;
	/**
	 * RECIVER, PAST_TIME and NO_BEGIN continue the numbering at 1, 2 and 3 after NOT_RECIVER.
	 */
	public final static int RECIVER = 1;
	public final static int PAST_TIME = 2;
	public final static int NO_BEGIN = 3;
	
	/**
	 * Defaults to 0, the value of NOT_RECIVER, for packets built without a state argument.
	 */
	private int state;

	public RedPacket() {
		super();
	}

	public RedPacket(int red_packet_id, int red_packet_size, String begin_time,
			String end_time, String red_packet_title, String red_packet_desc) {
		super();
		this.red_packet_id = red_packet_id;
		this.red_packet_size = red_packet_size;
		this.begin_time = begin_time;
		this.end_time = end_time;
		this.red_packet_title = red_packet_title;
		this.red_packet_desc = red_packet_desc;
	}
	
	
	/**
	 * Same as the six-argument constructor but sets state as given.
	 */
	public RedPacket(int red_packet_id, int red_packet_size, String begin_time,
			String end_time, String red_packet_title, String red_packet_desc,
			int state) {
		super();
		this.red_packet_id = red_packet_id;
		this.red_packet_size = red_packet_size;
		this.begin_time = begin_time;
		this.end_time = end_time;
		this.red_packet_title = red_packet_title;
		this.red_packet_desc = red_packet_desc;
		this.state = state;
	}

	public int getRed_packet_id() {
		return red_packet_id;
	}

	public void setRed_packet_id(int red_packet_id) {
		this.red_packet_id = red_packet_id;
	}

	public int getRed_packet_size() {
		return red_packet_size;
	}

	public void setRed_packet_size(int red_packet_size) {
		this.red_packet_size = red_packet_size;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getRed_packet_title() {
		return red_packet_title;
	}

	public void setRed_packet_title(String red_packet_title) {
		this.red_packet_title = red_packet_title;
	}

	public String getRed_packet_desc() {
		return red_packet_desc;
	}

	public void setRed_packet_desc(String red_packet_desc) {
		this.red_packet_desc = red_packet_desc;
	}

	public int getState() {
		return state;
	}

	/**
	 * Accepts any int, including values outside the four constants.
	 */
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Drops null string fields but always prints the id, face value and state; e.g. id 3, size
		// 10 and only a title t give RedPacket [red_packet_id=3, red_packet_size=10,
		// red_packet_title=t, state=0].
		return "RedPacket [red_packet_id=" + red_packet_id
				+ ", red_packet_size=" + red_packet_size + ", "
				+ (begin_time != null ? "begin_time=" + begin_time + ", " : "")
				+ (end_time != null ? "end_time=" + end_time + ", " : "")
				+ (red_packet_title != null ? "red_packet_title="
						+ red_packet_title + ", " : "")
				+ (red_packet_desc != null ? "red_packet_desc="
						+ red_packet_desc + ", " : "") + "state=" + state + "]";
	}
	
}
