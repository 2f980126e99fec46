/*
 * Holds one feedback entry and its reply, stored locally under the server's feedbackid. Only
 * userid has a setter, so the content and answer fields are filled from outside and read back
 * through getters.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 意见反馈及客服的回复；feedbackid 是服务器给的键，userid 也由服务器给出。
 */
public class FeedBackInfo {
	@Id
	@NoAutoIncrement
	private String feedbackid;
	private String userid;
	private String content;
	private String createTime;
	private String answer;
	private String answerTime;

	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getAnswer() {
		return answer;
	}
	public String getAnswerTime() {
		return answerTime;
	}
}
