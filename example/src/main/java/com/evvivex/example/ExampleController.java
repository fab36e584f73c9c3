/*
 * Exposes sample endpoints that exercise the library: a session login, the current thread's User,
 * an echo of the request, a call to another URL, two kinds of error, an Excel upload import and
 * sending mail. The handlers keep no state of their own. Login and user share data only through
 * the HTTP session and the ThreadLocalContext.
 */
package com.evvivex.example;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.context.pojo.User;
import com.evvivex.msg.ReturnMsg;
import com.evvivex.msg.exception.BusinessException;
import com.evvivex.utils.StrUtils;
import com.evvivex.web.utils.RestTemplateUtils;
import com.evvivex.web.utils.excel.ExcelUtils;
import com.evvivex.web.utils.mail.Mail;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class ExampleController {

	@PostMapping("/login")
	public String login(@RequestBody String user, HttpSession session) {
		// The raw request body is stored unchanged under UserAuthority; it is not parsed or
		// checked here.
		session.setAttribute("UserAuthority", user);
		return "ok";
	}

	@GetMapping("/user.do")
	public User user() {
		// Returns the context's User object, which starts empty for each thread, so any field no
		// filter has set comes back null.
		return ThreadLocalContext.get().getUser();
	}

	@RequestMapping("/echo")
	public Map<String, Object> echo(@RequestBody(required=false) String body, HttpServletRequest request) {
		Map<String, Object> answer=new LinkedHashMap<String, Object>();
		answer.put("body", body);
		answer.put("mainThread", request.getHeader("mainThread"));
		answer.put("mockType", request.getHeader("mockType"));
		return answer;
	}

	@RequestMapping("/call")
	public String call(@RequestParam String url, @RequestBody(required=false) String body) {
		// A body that is null, empty or only whitespace counts as absent, so an empty POST body
		// turns this into a GET of url.
		return StrUtils.isNull(body) ? RestTemplateUtils.get(url) : RestTemplateUtils.postJson(url, body);
	}

	@GetMapping("/fail")
	public String fail(@RequestParam(required=false) String msg) {
		// An empty msg parameter still takes the BusinessException path, because only a missing
		// parameter is null.
		if (msg!=null) {
			throw new BusinessException(msg);
		}
		throw new IllegalStateException("no msg given");
	}

	@PostMapping("/excel")
	public Map<String, Object> excel(@RequestParam MultipartFile file, @RequestParam(required=false) String[] titles,
			@RequestParam(required=false) String[] chTitle) throws IOException {
		ExcelUtils utils=new ExcelUtils();
		utils.setExcleName(file.getOriginalFilename());
		Map<String, Object> answer=new LinkedHashMap<String, Object>();
		try (InputStream in=file.getInputStream()) {
			// Without titles, the sheet's own header rows name the columns. With titles, the
			// upload is read against titles and chTitle. The try closes the stream in both cases.
			answer.put("data", titles==null ? utils.initSheet4Stream(in) : utils.initSheet4Stream(in, titles, chTitle));
		}
		// The message is read after the import, so it reflects any failure that initSheet4Stream
		// recorded.
		answer.put("result", utils.getReturnMsg().msg());
		return answer;
	}

	@PostMapping("/mail")
	public ReturnMsg mail(@RequestParam(required=false) String to, @RequestParam String subject, @RequestParam String text,
			@RequestParam(required=false) String nickName) {
		Mail mail=new Mail();
		mail.addTo(to);
		mail.setSubject(subject);
		mail.setText(text);
		return mail.send(nickName).msg();
	}
}
