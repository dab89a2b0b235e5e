/*
 * 喜马拉雅页面 (A8_fm): 页面通过 Lifekit 桥请求数据 (Lifekit.requestXxx), 应用取到数据后调用
 * A8_fm.<页面>.<回调>(Lifekit.sendXxx()) 把 JSON 交给页面. 链接由应用拦截, 在新的详情页中打开.
 */
var A8_fm = (function () {
    var LIMIT = 20;
    var HOME_SECTIONS = [['nover', 3, '有声书'], ['crossTalk', 12, '相声评书'], ['news', 1, '资讯'],
        ['entertainment', 4, '娱乐'], ['emotional', 10, '情感生活'], ['history', 9, '历史'], ['childrenStory', 6, '儿童']];
    var RADIO_SECTIONS = [['localRadio', '本地台'], ['countryRadio', '国家台'], ['provinceRadio', '省市台'], ['networkRadio', '网络台']];

    function $(id) {
        return document.getElementById(id);
    }

    function esc(s) {
        return String(s == null ? '' : s).replace(/[&<>"']/g, function (c) {
            return '&#' + c.charCodeAt(0) + ';';
        });
    }

    function parse(json) {
        try {
            return (typeof json === 'string' ? JSON.parse(json) : json) || {};
        } catch (e) {
            return {};
        }
    }

    function param(name) {
        var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
        return m ? decodeURIComponent(m[1].replace(/\+/g, ' ')) : null;
    }

    function link(page, params) {
        var q = [];
        for (var k in params) {
            if (params[k] != null) {
                q.push(k + '=' + encodeURIComponent(params[k]));
            }
        }
        return page + '?' + q.join('&');
    }

    function item(href, cover, title, sub) {
        return '<a class="item" href="' + esc(href) + '"><img src="' + esc(cover) + '"><span>' + esc(title)
            + '</span><small>' + esc(sub) + '</small></a>';
    }

    function album(a) {
        return item(link('play.html', {type: 'album', id: a.id, title: a.albumTitle}), a.coverUrlSmall, a.albumTitle,
            a.announcer ? a.announcer.nickname : '');
    }

    function radio(r) {
        return item(link('play.html', {type: 'radio', id: r.id, title: r.radioName}), r.coverUrlSmall, r.radioName, '');
    }

    function rank(r) {
        return r.rankContentType === 'track'
            ? item(link('play.html', {type: 'rankTrack', key: r.rankKey, title: r.rankTitle}), r.coverUrl, r.rankTitle, '')
            : item(link('lists.html', {type: 'rankAlbum', key: r.rankKey, title: r.rankTitle}), r.coverUrl, r.rankTitle, '');
    }

    function section(title, more, body) {
        return '<div class="section"><h3>' + esc(title) + (more ? '<a class="more" href="' + esc(more) + '">更多</a>' : '')
            + '</h3>' + body + '</div>';
    }

    function map(list, fn) {
        var html = '';
        for (var i = 0; list && i < list.length; i++) {
            html += fn(list[i], i);
        }
        return html;
    }

    function track(t, i) {
        return '<li id="track-' + i + '" data-id="' + esc(t.trackID) + '" onclick="A8_fm.play.tap(' + i + ')">'
            + esc(t.trackTitle) + '<small>' + esc(t.artistName) + '</small></li>';
    }

    /** 分页: 还有下一页时显示 "加载更多" */
    function moreButton(call, hasMore) {
        return hasMore ? '<button class="more" onclick="' + call + '">加载更多</button>' : '';
    }

    var home = {
        init: function () {
            Lifekit.requestHomeTabData();
        },
        loadPage: function (json) {
            var d = parse(json);
            var html = '<div class="banner">' + map(d.banner, function (b) {
                var href = b.bannerContentType === 5 ? link('lists.html', {type: 'column', id: b.bannerContentId, title: b.bannerTitle})
                    : link('play.html', {type: b.bannerContentType === 3 ? 'bannerTrack' : 'bannerAlbum', id: b.bannerContentId, title: b.bannerTitle});
                return item(href, b.bannerUrl, b.bannerTitle, '');
            }) + '</div><div class="nav">'
                + '<a href="' + link('categories.html', {title: '分类'}) + '">分类</a>'
                + '<a href="' + link('radios.html', {title: '电台'}) + '">电台</a>'
                + '<a href="' + link('lists.html', {type: 'rank', title: '榜单'}) + '">榜单</a>'
                + '<a href="' + link('search.html', {title: 'search'}) + '">搜索</a></div>'
                + section('猜你喜欢', link('lists.html', {type: 'guessLike', title: '猜你喜欢'}), map(d.guessLike, album));
            for (var i = 0; i < HOME_SECTIONS.length; i++) {
                var s = HOME_SECTIONS[i];
                html += section(s[2], link('lists.html', {type: 'category', id: s[1], title: s[2], showCategoryView: 1}),
                    map(d[s[0]] && d[s[0]].albums, album));
            }
            $('content').innerHTML = html;
        }
    };

    var categories = {
        init: function () {
            Lifekit.requestCategoriesData();
        },
        loadPage: function (json) {
            $('content').innerHTML = map(parse(json).categoryList, function (c) {
                return item(link('lists.html', {type: 'category', id: c.id, title: c.categoryName, showCategoryView: 1}),
                    c.coverUrlSmall, c.categoryName, '');
            });
        }
    };

    var radios = {
        init: function () {
            Lifekit.requestRadioData();
        },
        loadPage: function (json) {
            var d = parse(json);
            $('content').innerHTML = map(RADIO_SECTIONS, function (s) {
                var more = {type: s[0], title: s[1]};
                if (s[0] === 'provinceRadio') {
                    more.showCategoryView = 1;
                }
                return section(s[1], link('lists.html', more), map(d[s[0]] && d[s[0]].radios, radio));
            });
        }
    };

    /** 列表页: type 决定请求哪种数据 (分类专辑, 猜你喜欢, 榜单, 电台, 专栏) */
    var lists = {
        page: 1,
        items: '',
        tag: '',
        province: 0,
        init: function () {
            lists.type = param('type');
            if (lists.type === 'category') {
                Lifekit.requestTagsDataByCategoryId(+param('id'), 0);
            }
            if (lists.type === 'provinceRadio') {
                Lifekit.requestProvinceData();
            } else {
                lists.request(1);
            }
        },
        request: function (page) {
            lists.page = page;
            var id = +param('id');
            var key = param('key');
            switch (lists.type) {
                case 'category': Lifekit.requestAllDataByCategoryId(id, page, LIMIT, lists.tag); break;
                case 'guessLike': Lifekit.requestAllGuessLikeData(page, LIMIT); break;
                case 'rank': Lifekit.requestRankListData(); break;
                case 'rankAlbum': Lifekit.requestRankAlbumData(key, page, LIMIT); break;
                case 'localRadio': Lifekit.requestAllLocalRadioData(page, LIMIT); break;
                case 'countryRadio': Lifekit.requestAllCountryRadioData(page, LIMIT); break;
                case 'networkRadio': Lifekit.requestAllNetWorkRadioData(page, LIMIT); break;
                case 'provinceRadio': Lifekit.requestAllProvinceRadioData(page, lists.province, LIMIT); break;
                case 'column': Lifekit.requestColumnBannerData(id, page, LIMIT); break;
            }
        },
        loadPage: function (json) {
            var d = parse(json);
            var html = map(d.rankList, rank) + map(d.albums || d.albumList, album) + map(d.radios, radio);
            lists.items = lists.page > 1 ? lists.items + html : html;
            $('content').innerHTML = lists.items + moreButton('A8_fm.lists.request(' + (lists.page + 1) + ')', d.currentPage < d.totalPage);
        },
        /** 分类下的标签 */
        loadCategory: function (json) {
            $('chooser').innerHTML = '<a onclick="A8_fm.lists.choose(\'\')">全部</a>' + map(parse(json).tagList, function (t) {
                return '<a onclick="A8_fm.lists.choose(' + esc(JSON.stringify(t.tagName)) + ')">' + esc(t.tagName) + '</a>';
            });
        },
        /** 省份列表, 先显示第一个省的电台 */
        loadRadioCategoryPage: function (json) {
            var provinces = parse(json).provinceList || [];
            $('chooser').innerHTML = map(provinces, function (p) {
                return '<a onclick="A8_fm.lists.choose(' + p.provinceCode + ')">' + esc(p.provinceName) + '</a>';
            });
            if (provinces.length) {
                lists.province = provinces[0].provinceCode;
                lists.request(1);
            }
        },
        choose: function (value) {
            if (lists.type === 'provinceRadio') {
                lists.province = value;
            } else {
                lists.tag = value;
            }
            lists.request(1);
            Lifekit.closeCategoryView();
        },
        toggleBtnChoose: function (state) {
            $('chooser').style.display = state === 'open' ? 'block' : 'none';
        }
    };

    /** 播放页: 曲目列表, 点击后在音箱上播放 */
    var play = {
        page: 1,
        tracks: [],
        init: function () {
            play.request(1);
        },
        request: function (page) {
            play.page = page;
            var id = +param('id');
            var key = param('key');
            switch (param('type')) {
                case 'album': Lifekit.requestGetTracksData(id, page, LIMIT); break;
                case 'radio': Lifekit.requestRadioScheduleData(id); break;
                case 'rankTrack': Lifekit.requestRankTrackData(key, page, LIMIT); break;
                case 'bannerAlbum': Lifekit.requestAlbumBannerData(id, page, LIMIT); break;
                case 'bannerTrack': Lifekit.requestTracksBannerData(id); break;
                case 'column': Lifekit.requestColumnBannerData(id, page, LIMIT); break;
            }
        },
        loadPage: function (json) {
            var d = parse(json);
            play.tracks = (play.page > 1 ? play.tracks : []).concat(d.trackList || []);
            $('content').innerHTML = '<div class="head"><img src="' + esc(d.albumCoverUrl) + '"><h2>' + esc(d.albumName)
                + '</h2><small>' + (d.totalCount || 0) + '</small></div>'
                + (play.tracks.length ? '<ul>' + map(play.tracks, track) + '</ul>' : '<p class="empty">暂无内容</p>')
                // 电台的节目单是一整张表, 没有下一页
                + moreButton('A8_fm.play.request(' + (play.page + 1) + ')',
                    param('type') !== 'radio' && play.tracks.length < d.totalCount);
        },
        tap: function (index) {
            Lifekit.playCollect(Number(play.tracks[index].trackID), index);
        }
    };

    /** 搜索页: 热词, 综合结果 (专辑, 声音, 电台), 某一类的分页结果 */
    var search = {
        word: '',
        kind: '',
        page: 1,
        items: '',
        init: function () {
            search.toggleView('hotWord');
            Lifekit.requestHotwords('10');
        },
        saveSearchHot: function (json) {
            $('hotWord').innerHTML = map(parse(json).hotWordList, function (w) {
                return '<a onclick="A8_fm.search.startSearch(' + esc(JSON.stringify(w.searchword)) + ')">' + esc(w.searchword) + '</a>';
            });
        },
        /** 空的关键词不发请求 */
        startSearch: function (word) {
            word = String(word == null ? '' : word).replace(/^\s+|\s+$/g, '');
            if (!word) {
                return;
            }
            search.word = word;
            Lifekit.requestAllSearchData(word, 3);
        },
        loadSearchResult: function (json) {
            var d = parse(json);
            var albums = d.searchAlbumList || {};
            var tracks = d.searchTracksList || {};
            var radios = d.searchRadiosList || {};
            play.page = 1;
            play.tracks = tracks.trackList || [];
            $('result').innerHTML = section('专辑', null, map(albums.albums, album))
                + moreButton('A8_fm.search.more(\'album\', 1)', albums.totalPage > 1)
                + section('声音', null, '<ul>' + map(play.tracks, track) + '</ul>')
                + moreButton('A8_fm.search.more(\'song\', 1)', play.tracks.length < tracks.totalCount)
                + section('电台', null, map(radios.radios, radio))
                + moreButton('A8_fm.search.more(\'radio\', 1)', radios.totalPage > 1);
            search.toggleView('result');
        },
        more: function (kind, page) {
            search.kind = kind;
            search.page = page;
            if (kind === 'album') {
                Lifekit.requestSearchedAlbumsData(search.word, String(page), LIMIT);
            } else if (kind === 'song') {
                Lifekit.requestSearchedTracksData(search.word, page, LIMIT);
            } else {
                Lifekit.requestSearchedRadiosData(search.word, String(page), LIMIT);
            }
        },
        loadPaginationData: function (json, kind) {
            var d = parse(json);
            var html;
            if (kind === 'song') {
                play.page = search.page;
                play.tracks = (search.page > 1 ? play.tracks : []).concat(d.trackList || []);
                html = map(d.trackList, function (t, i) {
                    return track(t, play.tracks.length - d.trackList.length + i);
                });
            } else {
                html = kind === 'album' ? map(d.albums, album) : map(d.radios, radio);
            }
            search.items = search.page > 1 ? search.items + html : html;
            var hasMore = kind === 'song' ? play.tracks.length < d.totalCount : d.currentPage < d.totalPage;
            $('page').innerHTML = (kind === 'song' ? '<ul>' + search.items + '</ul>' : search.items)
                + moreButton('A8_fm.search.more(\'' + kind + '\', ' + (search.page + 1) + ')', hasMore);
            search.toggleView('page');
        },
        toggleView: function (view) {
            var views = ['hotWord', 'result', 'page'];
            for (var i = 0; i < views.length; i++) {
                $(views[i]).style.display = views[i] === view ? 'block' : 'none';
            }
        }
    };

    var util = {
        /** 标出正在播放的曲目 */
        updateSongActive: function (id, index) {
            var rows = document.getElementsByTagName('li');
            for (var i = 0; i < rows.length; i++) {
                rows[i].className = rows[i].id === 'track-' + index && rows[i].getAttribute('data-id') === String(id) ? 'active' : '';
            }
        }
    };

    return {home: home, categories: categories, radios: radios, lists: lists, play: play, search: search, util: util};
})();
