/*
 * Models a 52-card solitaire layout where each card is addressed by its index in mCCard, and each
 * pile is a doubly linked chain. mFrontNo points toward the pile's first card, mBackNo toward its
 * last, -1 ends the chain, and mPosition names the pile. shuffle builds the chains for a deal,
 * changePosition relinks a run onto another pile, and the queries walk the chains instead of
 * keeping counts, so links and mPosition must agree. isMoveCardToPosition judges the run a caller
 * has already placed in pile 16. Card links and undo records are persisted as fixed-width digit
 * strings through CUserAppData.
 */
package com.allanix.FreeCellZero

class CCards {
    companion object {
        //▽ Static.
        // アプリ設定の保存項目名.
        private const val PRE_CARD_DATA = "fcz_card_data";
        /**
         * Storage key for the undo string; unlike the card-data key it is public.
         */
        const val PRE_UNDO_DATA = "fcz_undo_data";
        //△ Static.
    }

    // カード管理クラス.
    val CARDS_MAX = 52;
    /**
     * Each slot holds its own CCard, and the slot index is the card's identity used in every
     * mFrontNo/mBackNo link.
     */
    var mCCard = Array(CARDS_MAX, {CCard()});

    // 空きセルの位置.
    var POSITION_FREE_S = 0
        private set;
    val POSITION_FREE_E = 3;
    // 場札の位置.
    val POSITION_BA_S   = 4;
    val POSITION_BA_E   = 11;
    // 組札の位置.
    val POSITION_KUMI_S = 12;
    val POSITION_KUMI_E = 15;
    // カード移動の状態.
    val POSITION_MOVE   = 16;

    constructor() {
        initCard()
        //シャッフル.
        CGlobal.rand.setSeed(System.currentTimeMillis());
    }


    /**
     * Slot i*13+(j-1) gets initCard(i, j); for example slot 14 gets (1, 2). This fixed order is
     * what shuffle's index permutation refers to.
     */
    fun initCard() {
        //カード管理クラスの初期化.
        var cnt = 0;
        for (i in 0..3) {
            for (j in 1..13) {
                mCCard[cnt].initCard(i, j);
                cnt++;
            }
        }
    }


    fun shuffle(seed: Int) {
        //シャッフル.
        CGlobal.rand.setSeed(seed.toLong());

        // Resets the cards before links are rebuilt, so no state from the previous game survives.
        initCard();

        //カード位置の初期化.
        var tCard = IntArray(CARDS_MAX) {i -> i};


        //シャッフル.
        for (i in 0 until 1500) {
            // The two indices may be equal, in which case the swap does nothing; 1500 random pair
            // swaps permute tCard.
            var pos1 = CGlobal.rand.nextInt(CARDS_MAX);
            var pos2 = CGlobal.rand.nextInt(CARDS_MAX);

            var tmp = tCard[pos1];
            tCard[pos1] = tCard[pos2];
            tCard[pos2] = tmp;
        }


        //カード位置の設定.
        var c = 0;
        // Deals shuffled entries 0–27 into piles 4–7, seven cards each, linking every card to its
        // neighbours in tCard.
        for (i in 0..3) {
            for (j in 0..6) {
                val no = tCard[c];

                // The first card of a column has no front card and the last has no back card;
                // every other card links to the entries before and after it in tCard.
                if (j != 0) {
                    if (j != 6) {
                        mCCard[no].mFrontNo = tCard[c - 1];
                        mCCard[no].mBackNo  = tCard[c + 1];
                    } else {
                        mCCard[no].mFrontNo = tCard[c - 1];
                        mCCard[no].mBackNo  = -1;
                    }
                } else {
                    mCCard[no].mFrontNo = -1;
                    mCCard[no].mBackNo  = tCard[c + 1];
                }

                mCCard[no].mSide     = 1;
                mCCard[no].mPosition = POSITION_BA_S + i;

                c++;
            }
        }
        // Entries 28–51 fill piles 8–11 with six cards each, so all 52 cards are placed exactly
        // once.
        c = 28;
        for (i in 4..7) {
            for (j in 0..5) {
                val no = tCard[c];

                if (j != 0) {
                    if (j != 5) {
                        mCCard[no].mFrontNo = tCard[c - 1];
                        mCCard[no].mBackNo  = tCard[c + 1];
                    } else {
                        mCCard[no].mFrontNo = tCard[c - 1];
                        mCCard[no].mBackNo  = -1;
                    }
                } else {
                    mCCard[no].mFrontNo = -1;
                    mCCard[no].mBackNo  = tCard[c + 1];
                }

                mCCard[no].mSide     = 1;
                mCCard[no].mPosition = POSITION_BA_S + i;

                c++;
            }
        }
    }


    // カードが全て納まっているか判定.
    fun isKumiComplete(): Boolean {
        var cnt = 0;
        for (i in POSITION_KUMI_S..POSITION_KUMI_E) {
            cnt += getPositionCnt(i);
        }

        // Complete once the four foundation piles together hold 52 cards.
        if (cnt >= CARDS_MAX) {
            return true;
        }

        return false;
    }


    // ポジションの先頭カードを取得.
    fun getFirstCardNo(positionNo: Int): Int {
        //ポジションの先頭カードを取得.
        for (i in 0..CARDS_MAX - 1) {
            // Returns the lowest-indexed card on the pile with no front link, or -1 when the pile
            // is empty.
            if (mCCard[i].mPosition == positionNo) {
                if (mCCard[i].mFrontNo == -1) {
                    return i;
                }
            }
        }

        return -1;
    }


    // ポジションの最終カードを取得.
    fun getLastCardNo(positionNo: Int): Int {
        //ポジションの最終カードを取得.
        for (i in 0..CARDS_MAX - 1) {
            if (mCCard[i].mPosition == positionNo) {
                // Mirror of getFirstCardNo: the pile's last card is the one with no back link.
                if (mCCard[i].mBackNo == -1) {
                    return i;
                }
            }
        }

        return -1;
    }


    // ポジションの最終カードを取得(場札のみ).
    fun getLastCardNo(position: Int, cnt: Int): Int {
        //ポジションの最終カードを取得.
        var cardNo = getLastCardNo(position);
        if (cardNo == -1) { return -1; }

        //指定したの枚数のカードを調査。途中で親カードにたどり付いたら、その親カードを返す.
        if (cnt < 1) { return -1;}
        // Steps cnt-1 cards toward the bottom from the last card. For a pile A,B,C,D with cnt 3 it
        // goes D→C→B and returns B; a cnt larger than the pile stops at A.
        for (i in 0 until cnt - 1) {
            if (mCCard[cardNo].mFrontNo == -1) { return cardNo; }
            cardNo = mCCard[cardNo].mFrontNo;
        }

        return cardNo;
    }


    // カードの先頭要素を取得.
    fun getPositionFirstCardNo(cardNo: Int): Int {
        var cNo = cardNo;
        while (true) {
            // Follows front links until a card has none; the chain must end, or this loop does not
            // terminate.
            if (mCCard[cNo].mFrontNo == -1) { return cNo; }
            cNo = mCCard[cNo].mFrontNo;
        }
    }


    // カード位置取得(底を基準に定義).
    fun getPositionIndex(cardNo: Int): Int {
        // Index 0 is the pile's first card.
        if (mCCard[cardNo].mFrontNo == -1) { return 0; }

        //下から何番目のカードか.
        var cardNoWk: Int;
        var cnt: Int;
        cardNoWk = getPositionFirstCardNo(cardNo);
        cnt = 1;
        while(true) {
            // Walks from the first card counting steps. For A,B,C and card C: A.back is B (cnt 1),
            // then B.back is C, so 2 is returned. The card must be on the chain, or the walk
            // reaches -1 and fails indexing.
            if (mCCard[cardNoWk].mBackNo == cardNo) { return cnt; }
            cnt++;
            cardNoWk = mCCard[cardNoWk].mBackNo;
        }
    }


    // ポジションのカード数を取得.
    fun getPositionCnt(position: Int): Int {
        //ポジションの先頭カードを取得.
        var cardNo =  getFirstCardNo(position);

        //カード数を取得.
        if (cardNo == -1) { return 0; }

        // Counts by walking the whole chain, so each call costs a full scan plus the chain length.
        var cnt = 1;
        while (true) {
            if (mCCard[cardNo].mBackNo == -1) { return cnt; }
            cardNo = mCCard[cardNo].mBackNo;
            cnt++;
        }
    }


    // 移動できるカードか判定(親カードのチェックは行わない).
    fun isBaCardMoveCard(inCardNo: Int): Boolean {
        var cardNo = inCardNo;

        while (true) {
            // Reaching the last card means every pair above the starting card passed both checks.
            if (mCCard[cardNo].mBackNo == -1) { return true; }

            //今のカードの数字が、次にカードの数字-1か.
            if (mCCard[cardNo].mNo != mCCard[mCCard[cardNo].mBackNo].mNo + 1) { return false; }

            //出現タイプが違うか.
            if (!isAppend(mCCard[cardNo].mType, mCCard[mCCard[cardNo].mBackNo].mType)) { return false; }

            cardNo = mCCard[cardNo].mBackNo;
        }
    }


    // カードの位置変更.
    fun changePosition(inCardNo: Int, newPosition: Int): Int {
        var cardNo = inCardNo;
        var positionOld = mCCard[cardNo].mPosition;

        //next・prevのポインタを置き換え.
        if (mCCard[cardNo].mFrontNo != -1) { mCCard[mCCard[cardNo].mFrontNo].mBackNo = -1; }

        // Must run before the loop below sets mPosition, otherwise the moved run's own last card
        // could also match newPosition.
        val cNo = getLastCardNo(newPosition);
        if (cNo == -1) {
            //空のポジションに移動.
            mCCard[cardNo].mFrontNo = -1;
        } else {
            mCCard[cNo].mBackNo     = cardNo;
            mCCard[cardNo].mFrontNo = cNo;
        }

        //移動カードのポジションを新ポジションに変更.
        while (true) {
            // The whole run from cardNo to its last card moves together, so every card in it gets
            // the new position.
            mCCard[cardNo].mPosition = newPosition;

            if (mCCard[cardNo].mBackNo == -1) { break; }
            cardNo = mCCard[cardNo].mBackNo;
        }

        // Returning the old pile lets a caller record it, for instance with push.
        return positionOld;
    }


    // 場札に重ねられるか判定.
    private fun isAppend(type1: Int, type2: Int): Boolean {
        // 組み合わせ出現マップ.
        val type_map = arrayOf(
            //    ♠,♦,♥,♣
            intArrayOf(-1, 0, 0,-1),//♠
            intArrayOf( 0,-1,-1, 0),//♦
            intArrayOf( 0,-1,-1, 0),//♥
            intArrayOf(-1, 0, 0,-1) //♣
        );

        //引数を確認.
        if (type1 < 0)              { return false; }
        if (type1 > 3)              { return false; }
        if (type2 < 0)              { return false; }
        if (type2 > 3)              { return false; }
        if (type_map[type1][type2] == 0 ) { return true;  }

        return false;
    }


    // タッチしたカード番号を返す.
    fun touchCardNo(x: Float, y: Float): Int {
        for (i in 0..CARDS_MAX - 1) {
            // A hit needs top >= y > bottom and left <= x < right; with overlapping cards the
            // lowest index that matches wins.
            if (mCCard[i].top >= y && mCCard[i].bottom < y) {
                if (mCCard[i].left <= x && mCCard[i].right > x) {
                    return i;
                }
            }
        }

        return -1;
    }


    //　移動するカードを選択する際のタッチカードNo取得.
    fun moveTouchCardNo(x: Float, y: Float, cardHeight: Float): Int {
        var cardNo = touchCardNo(x, y);
        // A miss is retried one cardHeight further along y.
        if (cardNo == -1) { cardNo = touchCardNo(x, y + cardHeight); }

        return cardNo;
    }


    // 一度に移動できる最大枚数を取得.
    fun getMoveCardMaxCnt(positionNew: Int, positionOld: Int): Int {
        //移動できる最大枚数.
        var cnt = 1;

        //空きセルの数を足す.
        for (i in POSITION_FREE_S..POSITION_FREE_E) {
            // Every empty free cell other than the source and target piles adds one card to the
            // movable count.
            if (getPositionCnt(i) == 0 && i != positionNew && i != positionOld) {
                cnt++;
            }
        }

        //空きポジションの数を足す.
        for (i in POSITION_BA_S..POSITION_BA_E) {
            // Empty tableau piles count the same way. For example, two empty cells plus one empty
            // column that is the target give 1+2 = 3.
            if (getPositionCnt(i) == 0 && i != positionNew && i != positionOld) {
                cnt++;
            }
        }

        return cnt;
    }


    //選択したカードを移動できるか判定.
    fun isMoveCardToPosition(positionNew: Int, positionOld: Int): Boolean {
        //移動対象のカード.
        val cardNo = getFirstCardNo(POSITION_MOVE);
        val cardCnt = getPositionCnt(POSITION_MOVE);
        val posNoCnt = getPositionCnt(positionNew);

        if (positionNew >= POSITION_FREE_S && positionNew <= POSITION_FREE_E) {
            //空きセルの場合.
            //移動カードが一枚か.
            if (cardCnt != 1) {
                return false;
            }

            //空きセルが空いているか.
            if (getPositionCnt(positionNew) != 0) {
                return false;
            }
        } else if ( positionNew >= POSITION_KUMI_S && positionNew <= POSITION_KUMI_E) {
            //組み札の場合.
            //移動カードが一枚か.
            if (cardCnt != 1) {
                return false;
            }

            //マークが同じか.
            if (mCCard[cardNo].mType != positionNew - POSITION_KUMI_S) {
                return false;
            }

            //末尾と一致するか(数字).
            if (getPositionCnt(positionNew) == 0) {
                // An empty foundation accepts only rank 1; otherwise the rank must be one above
                // its top card.
                if (mCCard[cardNo].mNo != 1) {
                    return false;
                }
            } else {
                if (mCCard[cardNo].mNo != mCCard[getLastCardNo(positionNew)].mNo + 1) {
                    return false;
                }
            }
        } else if ( positionNew >= POSITION_BA_S && positionNew <= POSITION_BA_E) {
            //場札の場合.
            //移動枚数が制限以内か.
            if (cardCnt > getMoveCardMaxCnt(positionNew,positionOld)) {
                return false;
            }

            //異色カードを重ねているか.
            //空ポジションでなければ判定.
            if (posNoCnt != 0) {
                // Onto a non-empty tableau pile the bottom moved card must differ in colour and be
                // one rank lower. For example, 7♥ (type 2) on 8♠ (type 0) passes, since
                // isAppend(2,0) and 7+1 == 8.
                if (!isAppend(mCCard[cardNo].mType, mCCard[getLastCardNo(positionNew)].mType)) {
                    return false;
                }

                //数字が、連続しているか.
                if (mCCard[cardNo].mNo + 1 != mCCard[getLastCardNo(positionNew)].mNo) {
                    return false;
                }
            }
        } else {
            //エラー.
            return false;
        }

        return true;
    }


    // 最小組み札枚数の取得.
    // 組札が空なら0を返す.
    val minKumiCnt: Int get() {
        // 99 only seeds the minimum; any real count of 13 or less replaces it, and a single empty
        // foundation makes the result 0.
        var minCnt = 99;

        for (i in POSITION_KUMI_S..POSITION_KUMI_E) {
            val cnt = getPositionCnt(i);
            if (minCnt > cnt) { minCnt = cnt;}
        }

        //最小組み札枚数を返す.
        return minCnt;
    }


    // 自動組みカードの取得.
    fun getKumiPutCardNo(position: Int): Int {
        //組札マークと番号.
        val cmark = position - POSITION_KUMI_S;
        // The rank this foundation needs next: 1 when empty, otherwise one above its top card.
        var cno   = 1;

        //組札の番号を取得.
        if (getPositionCnt(position) != 0) {
            // A full foundation asks for rank 14, which no card has, so the result is -1.
            cno = mCCard[getLastCardNo(position)].mNo + 1;
        }

        //リターンカードなしなら、-1を返す.
        var retCardNo = -1;

        //自動移動カードを取得.
        for (i in POSITION_FREE_S..POSITION_BA_E) {
           // Only the last card of each free cell and tableau pile (positions 0–11) is considered,
           // and the lowest pile that matches wins.
           val cardNo = getLastCardNo(i);
           if (cardNo != -1) {
               //移動カードの条件を満たすか判定.
               if (cno == mCCard[cardNo].mNo && cmark == mCCard[cardNo].mType) {
                   retCardNo = cardNo;
                   break;
               }
           }
        }

        return retCardNo;
    }




    // カードのデータを書き込む.
    fun writeCards () {
        val buf = StringBuffer("");
        for (i in 0..CARDS_MAX - 1) {
            var prev  = mCCard[i].mFrontNo;
            // -1 is stored as 99 so every field stays two digits.
            if (mCCard[i].mFrontNo == -1) { prev = 99; }
            var next  = mCCard[i].mBackNo;
            if (mCCard[i].mBackNo  == -1) { next = 99;}
            val position = mCCard[i].mPosition;

            //カードのデータを文字列にして、バッファに追加.
            val s = String.format("%02d%02d%02d", prev, next, position);
            buf.append(s);
        }
        val str = buf.toString();
        CUserAppData.writeString(PRE_CARD_DATA, str);
    }


    // カードのデータを読み込む.
    fun readCards () {
        val str = CUserAppData.readString(PRE_CARD_DATA,"");
        // Any stored string of another length, including a missing one read as "", leaves the
        // cards unchanged.
        if (str.length != CARDS_MAX * 6) { return; }

        var c = 0;
        for (i in 0..CARDS_MAX - 1) {
            // Non-digit characters would make toInt throw; only the link fields map 99 back to -1.
            mCCard[i].mFrontNo = str.substring(c, c + 2).toInt(); c = c + 2;
            if (mCCard[i].mFrontNo == 99) { mCCard[i].mFrontNo = -1;}
            mCCard[i].mBackNo  = str.substring(c, c + 2).toInt(); c = c + 2;
            if (mCCard[i].mBackNo  == 99) { mCCard[i].mBackNo = -1;}
            mCCard[i].mPosition   = str.substring(c, c + 2).toInt(); c = c + 2;
        }
    }


    //アンドゥデータの書き込み.
    fun push(no: Int, position: Int): Int {
        //編集領域の取得(追記).
        val buf = StringBuffer(CUserAppData.readString(PRE_UNDO_DATA,""));

        //編集領域への書き込み.
        val s = String.format("%02d%02d", no, position);
        buf.append(s);

        //保存領域へ書き込む.
        val str = buf.toString();
        CUserAppData.writeString(PRE_UNDO_DATA, str);

        // Returns the number of records now stored.
        return buf.length / 4;
    }


    //アンドゥデータの取り出し.
    fun pop(): Int {
        //編集領域の取得(追記).
        val buf = StringBuffer(CUserAppData.readString(PRE_UNDO_DATA,""));

        //データチェック.
        if (buf.length < 4) return 0;

        //編集領域の編集.
        buf.delete(buf.length - 4, buf.length);

        //削除したデータのバッファを保存領域に更新する.
        val str = buf.toString();
        CUserAppData.writeString(PRE_UNDO_DATA, str);

        return buf.length / 4;
    }


    // アンドゥデータの削除.
    fun undoDelete () {
        CUserAppData.delete(PRE_UNDO_DATA);
    }


    // アンドゥ文字列.
    val undoString: String get() {
        return CUserAppData.readString(PRE_UNDO_DATA,"");
    }


    // アンドゥの数を取得.
    val undoCnt: Int get() {
        // Assumes records are whole 4-character units, as push writes them.
        val cnt = CUserAppData.readString(PRE_UNDO_DATA,"").length / 4;

        return cnt;
    }
}
