/*
 * Sends real mail through Mail to an in-process GreenMail SMTP server that the Spring mail
 * properties point at. The server is shared by all tests and emptied before each one, so every
 * test counts only its own messages. The configured username is the sender address, and mail.to
 * lists two recipients separated by ';'.
 */
package com.evvivex.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.evvivex.msg.Return;
import com.evvivex.web.utils.mail.Mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mail.javamail.JavaMailSenderImpl;

@SpringBootTest(webEnvironment=SpringBootTest.WebEnvironment.NONE, properties={"spring.mail.host=127.0.0.1", "spring.mail.port=3025",
	"spring.mail.username=noreply@example.test", "spring.mail.properties.mail.to=ops@example.test;audit@example.test"})
class MailJobTest {
	// ServerSetupTest.SMTP listens on port 3025, which matches spring.mail.port above.
	private static final GreenMail smtp=new GreenMail(ServerSetupTest.SMTP);

	// This is the sender bean whose host the test changes to check the empty-host case.
	@Autowired
	private JavaMailSenderImpl sender;

	@BeforeAll
	static void start() {
		smtp.start();
	}

	@AfterAll
	static void stop() {
		smtp.stop();
	}

	@BeforeEach
	void purge() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
	}

	@Test
	void mailReachesTheServerWithAllItsParts(@TempDir Path dir) throws Exception {
		File report=Files.writeString(dir.resolve("report.txt"), "总数 42").toFile();
		Mail mail=new Mail();
		mail.addTo("to@example.test");
		mail.addCc("cc@example.test");
		mail.addBcc("bcc@example.test");
		mail.setSubject("月报");
		mail.setText("<b>见附件</b>", true);
		mail.addAttachment("report.txt", report);
		assertThat(mail.send("张三").isSuccessflag()).isTrue();

		MimeMessage[] received=smtp.getReceivedMessages();
		// GreenMail stores one copy per recipient, so to, cc and bcc give three messages. The bcc
		// address does not appear in the headers.
		assertThat(received).hasSize(3);
		MimeMessage message=received[0];
		assertThat(message.getSubject()).isEqualTo("月报");
		InternetAddress from=(InternetAddress)message.getFrom()[0];
		// The nickname passed to send becomes the sender's personal name.
		assertThat(from.getPersonal()).isEqualTo("张三");
		assertThat(from.getAddress()).isEqualTo("noreply@example.test");
		assertThat(message.getRecipients(RecipientType.TO)).extracting(Object::toString).containsExactly("to@example.test");
		assertThat(message.getRecipients(RecipientType.CC)).extracting(Object::toString).containsExactly("cc@example.test");
		String raw=GreenMailUtil.getWholeMessage(message);
		// Passing true together with the text makes the body HTML, and the attachment keeps its
		// given file name.
		assertThat(raw).contains("text/html").contains("filename=report.txt");
	}

	@Test
	void recipientsComeFromTheConfigurationWhenNoneAreSet() throws Exception {
		Mail mail=new Mail();
		mail.setSubject("提醒");
		mail.setText("text");
		// No recipients are set, so the two addresses in mail.to are used, which stores two
		// copies.
		mail.send("");
		assertThat(smtp.getReceivedMessages()).hasSize(2);
		assertThat(smtp.getReceivedMessages()[0].getRecipients(RecipientType.TO)).extracting(Object::toString)
			.containsExactly("ops@example.test", "audit@example.test");
	}

	@Test
	void emptyHostOrDevNicknameSendsNothing() {
		Mail mail=new Mail();
		mail.addTo("to@example.test");
		// A nickname of test-dev returns success without sending anything, as the empty-inbox
		// check at the end confirms.
		assertThat(mail.send("test-dev").isSuccessflag()).isTrue();
		sender.setHost("");
		try {
			Return result=mail.send("张三");
			assertThat(result.getMsgList()).extracting("msg").containsExactly("smtp地址为空，未发送邮件！");
		} finally {
			// Restores the host, because the sender bean is shared with the other tests in the
			// same context.
			sender.setHost("127.0.0.1");
		}
		assertThat(smtp.getReceivedMessages()).isEmpty();
	}
}
