package Z;

import R.YD;

/** A name token (0x23): a defined name of the book. */
class HB extends VC {
    final YD m_name;

    HB(YD name, short token, int attributes) {
        super(token);
        m_name = name;
    }

    void write(QZ qz) {
        qz.putToken(m_token);
        qz.F(m_name.m_index + 1);
        qz.I(new byte[12], qz.S ? 2 : 12);
    }
}
