/*
 * Stand-in for a SAT vendor library's device class: the three SAT functions the library calls,
 * answered by the SAT emulator (stubs.EmuladorSat) over either channel.
 */
package com.zpm.sat.comunica;

import stubs.EmuladorSat;

public class SAT {

    public SAT(CanalUSB canal) {
    }

    public SAT(CanalConcentrador canal) {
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
