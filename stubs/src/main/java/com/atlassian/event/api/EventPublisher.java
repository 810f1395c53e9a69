// Stand-in for Atlassian Events' publisher: handed to the plug-in's products, which call nothing on it.
package com.atlassian.event.api;

public class EventPublisher {
}
