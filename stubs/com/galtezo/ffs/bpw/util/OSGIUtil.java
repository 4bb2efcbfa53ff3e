package com.galtezo.ffs.bpw.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

// Stand-in for the host's own OSGIUtil: a bean in host-context.xml, so it is handed the one
// context that also holds the plug-in's beans and looks beans up in it.
public class OSGIUtil implements ApplicationContextAware
{
	private static ApplicationContext context;

	public static <T> T getBean(Class<T> type)
	{
		return context.getBean(type);
	}

	public void setApplicationContext(ApplicationContext appContext)
	{
		context = appContext;
	}
}
