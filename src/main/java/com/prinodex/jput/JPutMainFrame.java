/*
 * Serves as the program's entry point and main window. main reads the flags, initializes the
 * shared environment and settings, and turns off DNS caching. It then either shows the dongle
 * registration and exits (-test) or opens the frame. The frame takes its bounds from the saved
 * coordinates or from screen fractions, hosts JPutMainPanel and routes a window close to the
 * panel's Exit. upd encodes and decodes the stored password that the FTP thread uses.
 */
package com.prinodex.jput;

import com.prinodex.share.Feature;
import com.prinodex.share.Key;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class JPutMainFrame extends JFrame  {

    static final String Title = "QRS Remote";
    static final String Version = "Version 1.0.07, " + '\u00A9' + " 2004";
    static final String App = "jput";

    /**
     * Set by the -mv argument; it makes the constructor run MagicVortex instead of showing the
     * window.
     */
    static boolean _isMv;
    static Key _key = null;
    static JPutMainPanel _panel;

    static String _dirLang, _dirAll;

    JPutMainFrame() {
        super(Title);

        S.setTopFrame(this);
        // Saved bounds are used unless they were faked or are narrower than 10. On a 1920x1080
        // screen where S.isHiW() holds, the bounds become (0, 54, 1600, 648); otherwise the window
        // is the full width less 2 and three quarters of the height.
        if (IniForJPut.jputIniInstance._coord._faked ||
            IniForJPut.jputIniInstance._coord.width < 10)
            if (S.isHiW())
                setBounds(
                    0,
                    S.h()/20,
                    Math.max(S.w()*5/6, 1000),
                    S.h()*3/5
                );
            else
                setBounds(0,0,S.w()-2, S.h() * 15/20);
        else
            setBounds(IniForJPut.jputIniInstance._coord);

        // Closing does nothing on its own, so every close goes through the panel's Exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_panel = new JPutMainPanel(this), BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                _panel.Exit();
            }
        });

        if (_isMv) {
            new MagicVortex();
            // The -mv run exits with status 1 without ever showing the frame.
            System.exit(1);
        }
        else
            setVisible(true);

    }
    /**
    * Main program
    */
    public static void main(String[] argv) {
        boolean     testOnly = false;

        // Only the first matching flag per argument applies; unrecognised arguments are ignored
        // here, but all of argv is passed on to S.init0.
        for(int i = 0; i < argv.length; i++) {
                    if (argv[i].equals("-test"))
                            testOnly = true;
            else
                    if (argv[i].equals("-mv"))
                            _isMv = true;
            else
                        if (argv[i].equals("-encrypted"))
                            Feature.ENCRYPTED_EXPORT_FILES.setActive(true);
        }

        S.init0(argv);
        _dirAll = S.normalizePathSeparators(S.dirRes() + App + "/all/");

        _dirLang = S.init1(App, "ids.ini", "help.ini");

        // The shared key file and the settings are loaded after S.init0/init1, which they rely on
        // for the file names and the work directory.
        _key = new Key(S.iniFname(), Key.KST.Kfatal);

        new IniForJPut(S.dirWork());

        //prevent dns caching
        System.getProperties().setProperty("sun.net.inetaddr.ttl", "0");

        if (testOnly) {
            registered();
            S.saveAndExit();
        }
        else
            new JPutMainFrame();
    }

    /**
     * Levels -1/-2 encode and 1/2 decode; any other level returns null. When encoding, the
     * character at pair position i/2 is shifted left by level plus i/2%4 (even) or i/2%3 (odd),
     * then XORed with 0xffff and written as four hex digits. For example, "A" at level -2 gives
     * 65<<2 = 260 = 0x104, and 0x104^0xffff gives "FEFB"; decoding "FEFB" at level 2 reverses this
     * to 65.
     */
    static String upd(String pass, int level) {

        int passLen = pass.length();
        int[] sres = new int[80];               //integer, not char
        StringBuffer buf = new StringBuffer(80);
        String Result = null;

        buf.setLength(80);
        switch (level) {
        case 1:					//fall-through
        case 2:
            // Each encoded character occupies four hex digits, so the digit count divided by 4 is
            // the character count.
            passLen /= 4;
            for (int i = 0; i < passLen; i++) {
                int val = Integer.valueOf(pass.substring(i*4, i*4+4),16).intValue();
                sres[i] = (val ^ 0xffff) >> level;
            }
            // Even and odd positions are shifted back by the same i/2%4 and i/2%3 amounts the
            // encoder added.
            for (int i = 0; i < passLen; i+=2)
                buf.setCharAt(i, (char)(sres[i] >> (i/2%4)));
            for (int i = 1; i < passLen; i+=2)
                buf.setCharAt(i, (char)(sres[i] >> (i/2%3)));
            // The buffer is 80 characters long, and trim drops its unused zero characters.
            Result = buf.toString().trim();
            break;
        case -2:
        case -1:
            level *= -1;
            for (int i = 0; i < passLen; i+=2) {
                sres[i] = ((int)pass.charAt(i)) << (level+i/2%4);
                // For an odd-length input the last pair gets a 0 partner, but only positions below
                // passLen are written out.
                sres[i+1] = i + 1 < passLen ?
                    ((int)pass.charAt(i+1)) << (level+i/2%3) : 0;
            }
            for (int i = 0; i < passLen; i++) {
                String tmp = Integer.toHexString(sres[i]^0xffff);
                while (tmp.length() < 4)
                    tmp = "0" + tmp;
                buf.replace(i*4, i*4+4, tmp);
            }
            Result = buf.toString().trim().toUpperCase();
            break;
        default:
            break;
        }

        return Result;
    }
    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////Reg / Err////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    /**
    * Reads the dongle registration and shows its serial number and customer code
    */
    static void registered() {
        // Nms.rgb fills five values. A non-zero rgb[3] ends the check silently; rgb[2] sets the
        // registration bits and variation, and rgb[0] (shown in decimal and hex) and rgb[1] are
        // displayed.
        int[] rgb = new int[5];
        Nms.rgb(rgb);

        if (rgb[3] != 0)
            return;

        Feature.setRegBits(rgb[2]);
        Variation.setVariation(rgb[2]);

        String msg =
            Symbol.Dongle_SN.getText() + rgb[0] + " (" + S.htoa(rgb[0]) + ")\n" +
            Symbol.Dongle_CustCode.getText() + rgb[1];

        S.ok(msg);
    }

    /**
    * Reports a dongle that was not found as a fatal error
    */
    static boolean error(int stage, int status) {
        // Reports through S.fatal and then returns false.
        S.fatal(Symbol.Err_DongleNotFound.getText() + stage + " " + status + ")");
        return false;
    }
}
