package model.transfer;

import java.io.IOException;

/**
 * Creates the engine that carries out a transfer.
 */
public interface EngineConfig {
	public TransferEngine getEngine(TransferInfo info) throws IOException;
}
