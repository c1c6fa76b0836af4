/*
 * Immutable record of a country code, country name and letter: the constructor sets all three and
 * only getters follow, so an entry never changes after it is built.
 */
package com.xy.aliguli.app.entity;

/**
 * 国家区号实体
 */
public class CounryEntity {

	private String counryCode;
	private String counryName;
	private String letter;

	public CounryEntity(String counryCode, String counryName, String letter) {
		this.counryCode = counryCode;
		this.counryName = counryName;
		this.letter = letter;
	}

	public String getCounryCode() {
		return counryCode;
	}

	public String getCounryName() {
		return counryName;
	}

	public String getLetter() {
		return letter;
	}
}
