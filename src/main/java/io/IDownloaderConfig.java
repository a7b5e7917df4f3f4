/*
 * Engine configuration that also filters URLs and collects URL filters and actions.
 */
package io;

import io.downloaders.action.Action;

import model.transfer.EngineConfig;
import model.urlconfig.URLConfig;

public interface IDownloaderConfig extends EngineConfig {
	public boolean validLink(String url);
	public void addUrlConfig(URLConfig c);
	public void addAction(Action a);
}
