/*
 * Serves "/web/jarPath", returning the directory that holds the running jar. That directory is
 * derived from the working directory and the start of the class path, always ending in "/".
 */
package com.evvivex.web.filter;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PathController {
	
	@RequestMapping(value = "/web/jarPath")
	public  String jarPath() {
        return getJarPath();
    }
	 
	private String getJarPath() {
		//1.java程序运行时的用户模拟路径
		String userDir = System.getProperty("user.dir");
		//2.java启动jar文件的相对路径(有jar和/配置)
		String classPath=getClassPath();
		
		// Example: user.dir "/opt/app" and class path "./lib/x.jar" give "/opt/app//lib/x.jar",
		// then "/opt/app/lib/x.jar" after collapsing "//".
		String path=userDir+"/"+classPath;
		path=path.replaceAll("//", "/");
		
		// Drops the last segment, the jar file name, so "/opt/app/lib/x.jar" becomes
		// "/opt/app/lib".
		path=path.substring(0, path.lastIndexOf("/"));
		// Keeps each segment only at its first place, so a relative path repeating the working
		// directory collapses: "/opt/app/app" becomes "/opt/app". The leading empty segment keeps
		// the path absolute.
		Set<String> set=new LinkedHashSet<String>();
		for (String dir:path.split("/")) {
			set.add(dir);
		}
		path=set.stream().collect(Collectors.joining("/"))+"/";
		
		return path;
	}
    
    private String getClassPath() {
    	String classPath=System.getProperty("java.class.path");
    	// A class path listing both of these jars is treated as empty, so the result is just the
    	// working directory plus "/".
    	if (classPath.contains("charsets.jar") && classPath.contains("deploy.jar")) {
    		classPath="";
    	}else {
    		// Cuts everything after the first ".jar"; a path with no ".jar", or one starting with
    		// it, is kept whole.
    		int jarIndex=classPath.indexOf(".jar");
	    	if (jarIndex>0) {
	    		classPath=classPath.substring(0, jarIndex+4);
	    	}
	    	// Turns a leading "./" into "/" so it joins cleanly after user.dir.
	    	classPath=classPath.replace("./", "/");
    	}
    	
    	return classPath;
    }
}
