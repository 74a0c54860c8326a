/*
 * Static holder for settings read once from the classpath resource config.properties when the
 * class initializes; the getters and setters all read and write that one shared Properties, and
 * apiVersion and platform are public mutable defaults.
 */
package com.evberen.analytics.plugin.config;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AnalyticsConfig
{
	private static final Logger LOG = Logger.getLogger(AnalyticsConfig.class.getSimpleName());

	public static String apiVersion = "v2";

	public static String platform = "android";

	/**
	 * Loaded during class initialization, so a setter changes a value only for code that reads it
	 * afterwards.
	 */
	private static final Properties properties = loadProperties();

	private AnalyticsConfig() { }  // Make sure we do not instantiate this class.

	private static Properties loadProperties()
	{
		Properties properties;

		try
		{
			properties = new Properties();

			if (properties.isEmpty())
			{
				properties.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("config.properties"));
			}
		}
		catch (Throwable t)
		{
			// If the resource is missing, getResourceAsStream returns null and load throws; the
			// catch then leaves an empty Properties, so every getter returns null until a setter
			// runs.
			LOG.log(Level.SEVERE, "Could not load configuration from 'config.properties'");
			properties = new Properties();
		}

		return properties;
	}

	public static String getAggregationPoint()
	{
		return properties.getProperty("server.aggregation.point");
	}

	public static void setAggregationPoint(String aggregationPoint)
	{
		properties.setProperty("server.aggregation.point", aggregationPoint);
	}

	public static void setAuthToken(String authToken)
	{
		properties.setProperty("agent.auth.token", authToken);
	}

	public static String getAuthToken()
	{
		return properties.getProperty("agent.auth.token");
	}

	public static String getHttpDefaultMethod()
	{
		return properties.getProperty("http.default.method");
	}
}
