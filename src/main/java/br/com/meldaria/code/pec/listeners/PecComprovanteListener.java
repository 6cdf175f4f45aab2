/*
 * Persistence listener with no overrides, so every event keeps the adapter's inherited behavior.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.jape.event.PersistenceEventAdapter;

public class PecComprovanteListener extends PersistenceEventAdapter {

    private static final long serialVersionUID = 1L;
}
