// Stand-in for the host ERP's DynamicEntityNames: the host's catalogue of entity-name constants, which the
// extension only extends (it reads none of them).
package br.com.meldaria.modelcore.util;

public interface DynamicEntityNames {
}
