/*
 * Stand-in for the separate SAT library of the TELLEVIA SAT model (not shipped with this
 * project): the three SAT functions the library calls, answered by the SAT emulator
 * (stubs.EmuladorSat).
 */
package br.com.tellevia.frameworksat.mobile;

import android.content.Context;

import stubs.EmuladorSat;

public class TelleviaMobileSAT {

    public TelleviaMobileSAT(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context nulo");
        }
    }

    public String EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
        return EmuladorSat.get().enviarDadosVenda(numeroSessao, codigoDeAtivacao, dadosVenda);
    }

    public String CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento) {
        return EmuladorSat.get().cancelarUltimaVenda(numeroSessao, codigoDeAtivacao, chave, dadosCancelamento);
    }

    public String ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao) {
        return EmuladorSat.get().consultarStatusOperacional(numeroSessao, codigoDeAtivacao);
    }
}
