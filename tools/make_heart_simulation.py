#!/usr/bin/env python3
"""Writes src/main/assets/heartSimulation.bin, the recording that the collect screen plays when
ECGGlobalSettings.getCollectMode() is false: a synthetic 8-lead ECG (I, II, V1..V6) at 500 Hz,
five beats of 416 samples (72 bpm) that loop seamlessly.

Format (CollectController's simulation path, EffectivePackageData): 128-byte blocks of 8 samples,
each sample the 8 leads as little-endian int16, 320 units per mV.
"""
import math
import os
import struct

RATE = 500
BEAT = 416          # samples per beat: 500 * 60 / 416 = 72.1 bpm
BEATS = 5
UNITS_PER_MV = 320

# (centre s, width s) of the P, Q, R, S and T waves within a beat
WAVES = [(0.10, 0.025), (0.19, 0.010), (0.21, 0.010), (0.23, 0.010), (0.45, 0.045)]
# amplitudes in mV of P, Q, R, S, T for each lead
LEADS = [
    (0.10, -0.05, 0.70, -0.10, 0.20),   # I
    (0.15, -0.10, 1.20, -0.20, 0.30),   # II
    (0.08, 0.00, 0.30, -1.00, -0.10),   # V1
    (0.08, 0.00, 0.50, -1.20, 0.40),    # V2
    (0.08, -0.05, 0.90, -0.80, 0.50),   # V3
    (0.10, -0.10, 1.40, -0.40, 0.50),   # V4
    (0.10, -0.10, 1.30, -0.20, 0.40),   # V5
    (0.10, -0.05, 1.00, -0.10, 0.30),   # V6
]


def value(lead, n):
    t = (n % BEAT) / RATE
    mv = 0.0
    for (centre, width), amp in zip(WAVES, LEADS[lead]):
        mv += amp * math.exp(-((t - centre) / width) ** 2 / 2)
    return int(round(mv * UNITS_PER_MV))


def main():
    out = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets', 'heartSimulation.bin')
    with open(out, 'wb') as f:
        for n in range(BEAT * BEATS):
            f.write(struct.pack('<8h', *(value(lead, n) for lead in range(8))))


if __name__ == '__main__':
    main()
