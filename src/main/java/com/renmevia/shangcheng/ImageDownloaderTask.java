package com.renmevia.shangcheng;

/**
 * Kept as the element type of FabricRVAdapter's task list; nothing calls a member.
 */
public class ImageDownloaderTask {
}
