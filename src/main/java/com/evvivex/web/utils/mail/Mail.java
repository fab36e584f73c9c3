/*
 * Collects a mail's subject, body, recipients and attachments, then sends it through the
 * JavaMailSenderImpl bean from the Spring context. When no recipient was added, send falls back to
 * the "mail.to" property before building a multipart MIME message. A missing SMTP host and
 * delivery failures are reported in the returned Return. No recipients, or errors while building
 * the message, throw a RuntimeException instead. All setters must be called before send, since it
 * reads the fields only at that point.
 */
package com.evvivex.web.utils.mail;

import com.evvivex.logger.Ulog;
import com.evvivex.msg.Return;
import com.evvivex.repository.core.utils.SpringContext;
import com.evvivex.utils.JsonUtils;
import com.evvivex.utils.StrUtils;

import jakarta.mail.Address;
import jakarta.mail.MessagingException;
import jakarta.mail.SendFailedException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.mail.MailSendException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class Mail {

	private String subject = "";

	private List<String> toList = new ArrayList<String>();

	private List<String> ccList = new ArrayList<String>();

	private List<String> bccList = new ArrayList<String>();

	/**
	 * Keeps attachments in insertion order; adding the same name again replaces the earlier file.
	 */
	private Map<String, File> attachments = new LinkedHashMap<String, File>();

	private String text = "";

	private boolean isHtml = false;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		setText(text, false);
	}

	public void setText(String text, boolean isHtml) {
		this.text = text;
		this.isHtml = isHtml;
	}

	/**
	 * Blank values are ignored and exact duplicates are skipped; the comparison is case-sensitive
	 * String equality.
	 */
	public void addTo(String to) {
		if (StrUtils.isNull(to)) {
			return;
		}

		if (!toList.contains(to)) {
			this.toList.add(to);
		}
	}

	public List<String> getToList() {
		return toList;
	}

	public void addCc(String cc) {
		if (StrUtils.isNull(cc)) {
			return;
		}

		if (!ccList.contains(cc)) {
			this.ccList.add(cc);
		}
	}

	public List<String> getCcList() {
		return ccList;
	}

	public void addBcc(String bcc) {

		if (StrUtils.isNull(bcc)) {
			return;
		}

		if (!bccList.contains(bcc)) {
			bccList.add(bcc);
		}
	}

	public List<String> getBccList() {
		return bccList;
	}

	/**
	 * A file that does not exist when this is called is dropped without any error.
	 */
	public void addAttachment(String name, File file) {
		if (!file.exists()) {
			return;
		}

		attachments.put(name, file);
	}

	public Map<String, File> getAttachments() {
		return attachments;
	}

	public boolean isHtml() {
		return isHtml;
	}

	/**
	 * Sends with the sender's username as nickname and discards the Return result.
	 */
	public void send() {
		send("");
	}

	public Return send(String nickName) {

		Return msg = new Return();

		JavaMailSenderImpl mailSender = SpringContext.getBean(JavaMailSenderImpl.class);

		// With no host configured nothing is sent, and the failure is only in the returned
		// message.
		if (StrUtils.isNull(mailSender.getHost())) {
			msg.setFailMsg("smtp地址为空，未发送邮件！");
			return msg;
		}

		// 未设置收件人则，加载配置文件中的收件人。
		if (getToList().isEmpty()) {
			// The property is split on ';' and each piece goes through addTo, so "a@x;b@x" yields
			// two recipients and blank pieces are filtered.
			String mailTo = StrUtils.trimStr(mailSender.getJavaMailProperties().getProperty("mail.to"));
			String mailToArray[] = mailTo.split(";");

			for (String to : mailToArray) {
				this.addTo(to);
			}
		}

		// Unlike the other failures, this one is thrown rather than returned.
		if (getToList().isEmpty()) {
			throw new RuntimeException("未设置收件人");
		}

		MimeMessage message = mailSender.createMimeMessage();
		MimeMessageHelper helper = null;
		try {
			String from = mailSender.getUsername();

			// 设置昵称
			if (StrUtils.isNull(nickName)) {
				nickName = from;
			}

			// 昵称含DEV时不发送邮件。
			if (nickName.toUpperCase().indexOf("DEV") >= 0) {
				return msg;
			}
			// Encodes non-ASCII nicknames for the header before combining them as "name<from>".
			nickName = MimeUtility.encodeText(nickName);
			message.setFrom(new InternetAddress(nickName + "<" + from + ">"));

			// The true flag makes the message multipart, which addAttachment needs.
			helper = new MimeMessageHelper(message, true);
			helper.setTo(getToList().toArray(new String[0]));
			helper.setSubject(getSubject());

			if (!getCcList().isEmpty()) {
				helper.setCc(getCcList().toArray(new String[0]));
			}

			if (!getBccList().isEmpty()) {
				helper.setBcc(getBccList().toArray(new String[0]));
			}

			if (!getAttachments().isEmpty()) {
				for (String name : getAttachments().keySet()) {
					helper.addAttachment(name, getAttachments().get(name));
				}
			}

			helper.setText(getText(), isHtml());
		} catch (MessagingException | UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		try {
			mailSender.send(message);
		}

		catch (MailSendException e) {
			// Each failure carrying invalid addresses writes them as JSON into the fail message,
			// so a later entry overwrites an earlier one.
			Map<Object, Exception> eMap = e.getFailedMessages();
			for (Object key : eMap.keySet()) {
				if (eMap.get(key) instanceof SendFailedException) {
					SendFailedException addressFailed = (SendFailedException) eMap.get(key);
					Address[] errorAddress = addressFailed.getInvalidAddresses();
					msg.setFailMsg("邮箱错误，发送失败：" + JsonUtils.toJson(errorAddress));
				}
			}

			// Falls back to the exception text when the address loop left msg marked successful.
			if (msg.isSuccessflag()) {
				msg.setFailMsg("邮件发送失败：" + e.getMessage());
			}
			Ulog.error(e); // 这里不上抛，只记录日志。
		}

		return msg;
	}
}
