/*
 * Holds one message as the store and the sender pass it around. TTMsgManager maps each field to a
 * column, and SendThreadManager fills attachmentId from the uploads, fills ttId from the server's
 * reply and sets the status. Being Serializable lets a message travel in an Intent extra, as the
 * tests pass one as "item".
 */
package com.evdazo.f3.android.module.senda;

import java.io.Serializable;

/**
 * One message: a draft (status 10), a failed send (status 40) or a sent one. attachments holds
 * "type:::path" entries joined by commas; attachmentId is the server's id for the uploaded files,
 * "0" while they are not uploaded.
 */
public class TTMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Row id in the store; 0 means not yet stored, so saveMessage inserts instead of updating.
	 */
	private long id;
	/**
	 * The id from the first line of the server's answer to the send request.
	 */
	private String ttId;
	private String mailId;
	/**
	 * Sent as forwardId; a forward opened from a message takes that message's mailId here, as the
	 * tests check.
	 */
	private String forwardId;
	private String toUserId;
	private String subject;
	private String content;
	private String attachments;
	private String attachmentId;
	private int status;
	private int editType;
	/**
	 * Sent as the report form field, and stored as 1 or 0.
	 */
	private boolean report;
	private long time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTtId() {
		return ttId;
	}

	public void setTtId(String ttId) {
		this.ttId = ttId;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getForwardId() {
		return forwardId;
	}

	public void setForwardId(String forwardId) {
		this.forwardId = forwardId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEditType() {
		return editType;
	}

	public void setEditType(int editType) {
		this.editType = editType;
	}

	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
