/*
 * Reads the question and answer strings from a fastjson object once, in the constructor; after
 * that both are only read through getters.
 */
package com.xy.aliguli.app.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 帮助问答实体，来自help.php的list
 */
public class UserHelpEntity {

	private String question;
	private String answer;

	public UserHelpEntity(JSONObject object) {
		question = object.getString("question");
		answer = object.getString("answer");
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
